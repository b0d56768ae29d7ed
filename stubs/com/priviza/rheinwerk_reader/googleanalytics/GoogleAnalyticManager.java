package com.priviza.rheinwerk_reader.googleanalytics;

import android.content.Context;

import timber.log.Timber;

/**
 * Reports screen views and events for analytics. There is no analytics backend here, so each hit
 * is recorded in the log; calls never throw and never block, from any thread.
 */
public class GoogleAnalyticManager {

    private static volatile GoogleAnalyticManager instance;

    private GoogleAnalyticManager() {
    }

    public static GoogleAnalyticManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GoogleAnalyticManager.class) {
                if (instance == null) {
                    instance = new GoogleAnalyticManager();
                }
            }
        }
        return instance;
    }

    public void sendScreen(String screenName) {
        Timber.tag("Analytics").d("screen: %s", screenName);
    }

    public void sendEvent(String category, String action) {
        Timber.tag("Analytics").d("event: %s / %s", category, action);
    }

    public void sendEvent(String category, String action, String label) {
        Timber.tag("Analytics").d("event: %s / %s / %s", category, action, label);
    }

    public void sendEvent(String category, String action, String label, long value) {
        Timber.tag("Analytics").d("event: %s / %s / %s / %d", category, action, label, value);
    }
}
