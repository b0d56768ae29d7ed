package com.priviza.rheinwerk_reader.utility;

import android.app.Application;
import android.content.Context;

/**
 * Base application class: holds the application context for code that has no Context of its own.
 */
public class UtilityApp extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
