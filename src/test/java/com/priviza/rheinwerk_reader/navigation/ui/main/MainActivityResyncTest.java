package com.priviza.rheinwerk_reader.navigation.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.service.CountDownUntil;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityResyncTest extends RobolectricTestBase {

    /**
     * Home (or another screen of the app), then back after the given time. MainActivity measures the absence with the wall clock
     * (System.currentTimeMillis), which Robolectric does not move: the time it noted at the pause is moved back instead.
     */
    private static void leaveFor(Activity main, Duration away, boolean viaHome) throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        if (viaHome) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            idleMain();
        }
        instrumentation.callActivityOnPause(main);
        Field pausedAt = MainActivity.class.getDeclaredField("startTime");
        pausedAt.setAccessible(true);
        pausedAt.setLong(main, pausedAt.getLong(main) - away.getSeconds());
        instrumentation.callActivityOnResume(main);
        idleMain();
    }

    @Test
    public void afterALongAbsenceTheAppSyncsAgainAndAfterAShortOneItStays() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        long syncAfter = CountDownUntil.getBackGroundSynTime(false);

        leaveFor(main, Duration.ofSeconds(syncAfter - 60), true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // a long time in another screen, with no home press since the last return, is no absence
        leaveFor(main, Duration.ofSeconds(syncAfter), false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(main.isFinishing());

        leaveFor(main, Duration.ofSeconds(syncAfter), true);
        assertEquals(SyncActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
