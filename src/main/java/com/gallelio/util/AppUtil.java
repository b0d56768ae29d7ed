package com.gallelio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallelio.Config;
import com.google.gson.Gson;

/**
 * Keeps the reader config as JSON in the reader's SharedPreferences.
 */
public class AppUtil {

    private static final String PREFS = "com.gallelio.prefs";
    private static final String KEY_CONFIG = "config";

    /** The config saved earlier, or null if none was saved. */
    public static Config getSavedConfig(Context context) {
        String json = prefs(context).getString(KEY_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, Config.class);
    }

    public static void saveConfig(Context context, Config config) {
        prefs(context).edit().putString(KEY_CONFIG, new Gson().toJson(config)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
