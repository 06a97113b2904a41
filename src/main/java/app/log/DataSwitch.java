/*
 * Reads and writes one boolean in a private preferences file, and isEnabled answers false until
 * setEnabled has stored a value.
 */
package app.log;

import android.content.Context;

/**
 * The "weather allowed" switch, kept in SharedPreferences; off until set.
 */
public class DataSwitch {
    private static final String PREFS = "data_switch";
    private static final String KEY_ENABLED = "weather_enabled";

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an isEnabled call made right after already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
