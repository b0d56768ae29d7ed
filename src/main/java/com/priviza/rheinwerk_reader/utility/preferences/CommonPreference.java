/*
 * A singleton over the SharedPreferences file "common_preference" holding three booleans. Each is
 * read with false as its default and written with apply. init must be called first, because prefs
 * starts out null. deleteAllData resets all three to false.
 */
package com.priviza.rheinwerk_reader.utility.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * User-facing settings.
 */
public class CommonPreference {

    private static final String KEY_CONTINUE_READING_DIALOG = "KEY_CONTINUE_READING_DIALOG";
    private static final String KEY_CONTINUE_READING = "KEY_CONTINUE_READING";
    private static final String KEY_LARGE_DOWNLOAD_BY_WIFI = "KEY_LARGE_DOWNLOAD_BY_WIFI";

    private static CommonPreference instance;
    private SharedPreferences prefs;

    public static synchronized CommonPreference getInstance() {
        if (instance == null) {
            instance = new CommonPreference();
        }
        return instance;
    }

    public void init(Context context) {
        // Uses the application context, so the singleton does not keep an activity reference.
        prefs = context.getApplicationContext().getSharedPreferences("common_preference", Context.MODE_PRIVATE);
    }

    public void deleteAllData() {
        prefs.edit().clear().apply();
    }

    public boolean getContinueReadingDialogDisplayedBefore() {
        // Stays false until saveContinueReadingDialogDisplayedBefore stores true, and is false
        // again after deleteAllData.
        return prefs.getBoolean(KEY_CONTINUE_READING_DIALOG, false);
    }

    public void saveContinueReadingDialogDisplayedBefore(boolean displayed) {
        prefs.edit().putBoolean(KEY_CONTINUE_READING_DIALOG, displayed).apply();
    }

    public boolean getContinueReadingStatus() {
        return prefs.getBoolean(KEY_CONTINUE_READING, false);
    }

    public void saveContinueReadingStatus(boolean status) {
        prefs.edit().putBoolean(KEY_CONTINUE_READING, status).apply();
    }

    public boolean getLargeDownloadByWifiStatus() {
        // Reads false when nothing has been saved yet.
        return prefs.getBoolean(KEY_LARGE_DOWNLOAD_BY_WIFI, false);
    }

    public void saveLargeDownloadByWifiStatus(boolean status) {
        prefs.edit().putBoolean(KEY_LARGE_DOWNLOAD_BY_WIFI, status).apply();
    }
}
