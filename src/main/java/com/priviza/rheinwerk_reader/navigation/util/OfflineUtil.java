package com.priviza.rheinwerk_reader.navigation.util;

import android.content.Context;

import com.priviza.rheinwerk_reader.googleanalytics.KeyValueStoreUtil;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.event.OfflineExpiredEvent;
import com.priviza.rheinwerk_reader.navigation.service.CountDownUntil;

import org.greenrobot.eventbus.EventBus;

/**
 * Offline use is allowed for 14 days (5 minutes with reduced timing) from the moment offline mode
 * starts. Once that window has passed, IS_EXPIRE_DAYS is set and OfflineExpiredEvent posted; login
 * and sync then refuse to continue until the user logs in online.
 */
public final class OfflineUtil {

    private static final String KEY_ENABLED = "IS_OFFLINE_MODE_ENABLE";
    private static final String KEY_START = "END_DAYS_TIME";
    private static final String KEY_EXPIRED = "IS_EXPIRE_DAYS";

    private OfflineUtil() {
    }

    public static void StartOfflineMode(Context context) {
        long now = CountDownUntil.getEndDays();
        if (!KeyValueStoreUtil.getSharedPreferencesBoolean(context, KEY_ENABLED, false)) {
            KeyValueStoreUtil.saveSharedPreferencesBoolean(context, KEY_ENABLED, true);
            KeyValueStoreUtil.saveSharedPreferencesLong(context, KEY_START, now);
            return;
        }
        long window = new DataManager(context).isReducedTiming(context) ? 300000L : 1209600000L;
        if (now - KeyValueStoreUtil.getSharedPreferencesLong(context, KEY_START, now) >= window) {
            KeyValueStoreUtil.saveSharedPreferencesBoolean(context, KEY_EXPIRED, true);
            EventBus.getDefault().post(new OfflineExpiredEvent(false));
        }
    }

    public static void StopOfflineMode(Context context) {
        KeyValueStoreUtil.saveSharedPreferencesBoolean(context, KEY_ENABLED, false);
        KeyValueStoreUtil.saveSharedPreferencesBoolean(context, KEY_EXPIRED, false);
        KeyValueStoreUtil.saveSharedPreferencesLong(context, KEY_START, 0L);
    }
}
