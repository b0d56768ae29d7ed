/*
 * Measures elapsed time per tag with the monotonic elapsedRealtime clock. The times are kept in a
 * static, thread-safe map.
 */
package com.priviza.rheinwerk_reader.navigation.util;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * Logs the time between start and end calls with the same tag.
 */
public final class SpeedLogger {

    private static final Map<String, Long> START_TIMES = new ConcurrentHashMap<>();

    private SpeedLogger() {
    }

    public static void start(String tag) {
        // A second start with the same tag overwrites the first start time.
        START_TIMES.put(tag, SystemClock.elapsedRealtime());
    }

    public static void end(String tag) {
        // remove lets each start be logged only once, and an end with no matching start logs
        // nothing.
        Long start = START_TIMES.remove(tag);
        if (start != null) {
            Timber.d("%s took %d ms", tag, SystemClock.elapsedRealtime() - start);
        }
    }
}
