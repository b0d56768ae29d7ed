/*
 * A process-wide singleton over the SharedPreferences file "app_preference". init must run before
 * any put or get, because prefs stays null until then. The typed put and get overloads write with
 * apply, and the public key constants let callers share key names. The login-timestamp and
 * active-month helpers build on the same overloads with private keys. deleteAllData wipes the
 * whole file, including those private keys.
 */
package com.priviza.rheinwerk_reader.utility.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings and state kept between starts.
 */
public class AppPreference {

    public static final String PREF_KEY_SUBTOPIC_ID = "PREF_KEY_SUBTOPIC_ID";
    public static final String PREF_KEY_LAST_SELECT_FAVORITE_ID = "PREF_KEY_LAST_SELECT_FAVORITE_ID";
    public static final String PREF_KEY_AUTO_LOGIN = "PREF_KEY_AUTO_LOGIN";
    public static final String PREF_KEY_USER_INFO_NAME = "PREF_KEY_USER_INFO_NAME";
    public static final String PREF_KEY_FAVORITE_SORT_ORDER = "PREF_KEY_FAVORITE_SORT_ORDER";
    public static final String PREF_KEY_TIMING_ONLINE = "PREF_KEY_TIMING_ONLINE";
    public static final String PREF_KEY_CPU_TICK = "PREF_KEY_CPU_TICK";
    public static final String PREF_KEY_APP_MODE = "PREF_KEY_APP_MODE";
    public static final String PREF_KEY_BUILD_DEBUG = "PREF_KEY_BUILD_DEBUG";
    public static final String PREF_KEY_REDUCED_TIMING = "PREF_KEY_REDUCED_TIMING";
    private static final String PREF_KEY_TOUCH_LOGIN_TIME = "PREF_KEY_TOUCH_LOGIN_TIME";
    private static final String PREF_KEY_LAST_ACTIVE_MONTH = "PREF_KEY_LAST_ACTIVE_MONTH";
    private static final String PREF_KEY_PREVIOUS_LAST_ACTIVE_MONTH = "PREF_KEY_PREVIOUS_LAST_ACTIVE_MONTH";
    /**
     * 5 × 60 × 1000 = 300000 milliseconds.
     */
    private static final long FIVE_MINUTES = 5 * 60 * 1000L;

    private static AppPreference instance;
    private SharedPreferences prefs;

    public static synchronized AppPreference getInstance() {
        if (instance == null) {
            instance = new AppPreference();
        }
        return instance;
    }

    public void init(Context context) {
        // Uses the application context, so the singleton does not hold a reference to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("app_preference", Context.MODE_PRIVATE);
    }

    public void put(String key, int value) {
        // apply returns before the disk write, but a later get in the same process already sees
        // the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        // Passing 0L rather than 0 matters: the int overload would store an int, and getLong on
        // that key throws ClassCastException.
        prefs.edit().putLong(key, value).apply();
    }

    public int get(String key, int def) {
        return prefs.getInt(key, def);
    }

    public boolean get(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public String get(String key, String def) {
        return prefs.getString(key, def);
    }

    public long get(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void deleteAllData() {
        prefs.edit().clear().apply();
    }

    public void saveTouchLoginButtonTime() {
        put(PREF_KEY_TOUCH_LOGIN_TIME, System.currentTimeMillis());
    }

    public boolean isLoginButtonJustTouchedWithin5Min() {
        long time = get(PREF_KEY_TOUCH_LOGIN_TIME, 0L);
        // Zero means no touch is recorded, which is what resetTimestampLogin writes. A touch 4
        // minutes ago gives 240000 < 300000 and returns true; a touch 6 minutes ago returns false.
        return time != 0 && System.currentTimeMillis() - time < FIVE_MINUTES;
    }

    public void resetTimestampLogin() {
        put(PREF_KEY_TOUCH_LOGIN_TIME, 0L);
    }

    public String getLastActiveMonth() {
        // Returns "" when nothing is stored, the same value saveLastActiveMonth writes for null.
        return get(PREF_KEY_LAST_ACTIVE_MONTH, "");
    }

    public String getPreviousLastActiveMonth() {
        return get(PREF_KEY_PREVIOUS_LAST_ACTIVE_MONTH, "");
    }

    public void saveLastActiveMonth(String month) {
        // A null month is stored as "", so the getter cannot tell a saved null from no value.
        put(PREF_KEY_LAST_ACTIVE_MONTH, month == null ? "" : month);
    }

    public void savePreviousLastActiveMonth(String month) {
        put(PREF_KEY_PREVIOUS_LAST_ACTIVE_MONTH, month == null ? "" : month);
    }
}
