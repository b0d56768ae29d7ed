/*
 * Turns the system's close-system-dialogs broadcast into listener callbacks. The receiver reads
 * the broadcast's reason extra: the home key leads to onHomePressed and recent apps leads to
 * onHomeLongPressed. startWatch registers the receiver on the given context and stopWatch
 * unregisters it, so the two calls must be paired.
 */
package com.priviza.rheinwerk_reader.navigation.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports presses of the Home and recent-apps keys through the close-system-dialogs broadcast.
 */
public class HomeWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private final OnHomePressedListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Any other reason, or a missing one, is ignored. Calling equals on the literal keeps
            // a null extra from throwing.
            if ("homekey".equals(reason)) {
                listener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context, OnHomePressedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Calling this twice without stopWatch in between would register the same receiver again.
     */
    public void startWatch() {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Throws IllegalArgumentException when the watcher is not registered.
     */
    public void stopWatch() {
        context.unregisterReceiver(receiver);
    }
}
