/*
 * The app's one SharedPreferences file. The Application hands it the app's context in onCreate,
 * before any store reads or writes; every write is applied at once.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    public static final Prefs INSTANCE = new Prefs();
    public static final String FILE_NAME = "shuimian_sleepbox";
    public static SharedPreferences prefs;

    public final void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString$default(Prefs prefs, String key, String defaultValue, int mask, Object obj) {
        // Bit 2 of the mask means no default was given, so a missing key reads as null.
        if ((mask & 2) != 0) {
            defaultValue = null;
        }
        return prefs.getString(key, defaultValue);
    }

    public final String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public final void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public final int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public final void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public final void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
