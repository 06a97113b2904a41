/*
 * STAND-IN for the preferences provider of the client weather app (com.zui.weather), another
 * program. It answers content://com.zui.weather.PreferencesProvider/WeatherEnable with one row
 * holding the value it is given.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Answers any URI whose last segment is WeatherEnable with one row holding weatherEnable, and null
 * otherwise; writes change nothing here.
 */
public class WeatherPreferencesProvider extends ContentProvider {
    public static final String AUTHORITY = "com.zui.weather.PreferencesProvider";

    /** 1 means weather is allowed. */
    public volatile int weatherEnable;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"WeatherEnable".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"WeatherEnable"});
        cursor.addRow(new Object[] {weatherEnable});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
