/*
 * Lazily created singleton around one private SharedPreferences file; init must run before get,
 * put or clear, which all use the prefs field it sets.
 */
package com.priviza.rheinwerk_reader.utility.dialog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the "currently shown" flags of DialogManager.
 */
public class DialogPreference {

    private static DialogPreference instance;
    private SharedPreferences prefs;

    public static synchronized DialogPreference getInstance() {
        if (instance == null) {
            instance = new DialogPreference();
        }
        return instance;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("dialog_preference", Context.MODE_PRIVATE);
    }

    boolean get(String key) {
        // A missing key reads as false, so after clear no dialog counts as shown.
        return prefs.getBoolean(key, false);
    }

    void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    void clear() {
        prefs.edit().clear().apply();
    }
}
