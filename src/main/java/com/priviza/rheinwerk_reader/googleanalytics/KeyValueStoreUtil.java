/*
 * Static helpers that read, write and remove boolean and long values in one private
 * SharedPreferences file, opened through the application context on every call so no Activity is
 * held. Writes use apply, so the value is in memory at once and reaches disk in the background; a
 * read right after a write in the same process already sees the new value. Each getter returns the
 * given default when the key is absent.
 */
package com.priviza.rheinwerk_reader.googleanalytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small flags and times (offline mode, its end time and expiry) in a preferences file of their
 * own.
 */
public final class KeyValueStoreUtil {

    private static final String PREFS_NAME = "key_value_store";

    private KeyValueStoreUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getSharedPreferencesBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void saveSharedPreferencesBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getSharedPreferencesLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void saveSharedPreferencesLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void deleteSharedPreferences(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Clears every key of this preferences file only; other preference files of the app are
     * untouched.
     */
    public static void deleteAllSharePrefs(Context context) {
        prefs(context).edit().clear().apply();
    }
}
