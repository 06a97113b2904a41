/*
 * Static wrappers over android.util.Log that fix the tag and the level for each kind of message,
 * so callers pick a method instead of passing a tag. The class holds no state beyond its three tag
 * constants, and every method hands the message straight to Log.
 */
package app.log;

import android.util.Log;

/**
 * The app's log calls. Data messages go under "data-center", the Alt variants under
 * "weather-center", HTTP traffic under "data-http".
 */
public class DataLog {
    private static final String TAG = "data-center";
    private static final String TAG_ALT = "weather-center";
    private static final String TAG_HTTP = "data-http";

    public static void logDataDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logDataDebugAlt(String msg) {
        Log.d(TAG_ALT, msg);
    }

    public static void logDataInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logDataInfoAlt(String msg) {
        Log.i(TAG_ALT, msg);
    }

    public static void logDataWarn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logDataWarnAlt(String msg) {
        Log.w(TAG_ALT, msg);
    }

    public static void logDataError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logHttpInfo(String msg) {
        Log.i(TAG_HTTP, msg);
    }

    /**
     * Same tag and level as logDataDebug, so lines from the two methods can't be told apart in the
     * log.
     */
    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Verbose trace lines, seen only where verbose logging is on.
     */
    public static void discardLog(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * The caller's tag is used exactly as given, and the level is always info.
     */
    public static void logWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }
}
