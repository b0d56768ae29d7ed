package com.priviza.rheinwerk_reader.navigation.service;

/**
 * Clock and time limits of offline mode and of the restart through the sync screen.
 */
public final class CountDownUntil {
    // after this absence (seconds) the app restarts through the sync screen on resume
    private static final long BACKGROUND_SYNC_SECONDS = 24 * 60 * 60;
    private static final long REDUCED_BACKGROUND_SYNC_SECONDS = 5 * 60;

    private CountDownUntil() {
    }

    /**
     * The clock of the offline window ("END_DAYS_TIME"), in milliseconds.
     */
    public static long getEndDays() {
        return System.currentTimeMillis();
    }

    /**
     * In seconds; reducedTiming is the test mode with short timers.
     */
    public static long getBackGroundSynTime(boolean reducedTiming) {
        return reducedTiming ? REDUCED_BACKGROUND_SYNC_SECONDS : BACKGROUND_SYNC_SECONDS;
    }
}
