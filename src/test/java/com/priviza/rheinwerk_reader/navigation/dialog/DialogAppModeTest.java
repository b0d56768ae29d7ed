/*
 * Exercises the app-mode switch dialog, which one login pair opens on the login screen and which
 * Settings offers in debug mode. appModeDialog idles the main looper and then reads the
 * AlertDialog of the DialogAppMode fragment tagged "AppModeDialog". The tests click its options
 * and OK button, then check AppMode's stored mode and endpoint. One test checks that the dialog is
 * gone after the activity is recreated, and the other switches to test mode and back to live.
 */
package com.priviza.rheinwerk_reader.navigation.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginTestBase;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingFragmentTest;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogAppModeTest extends LoginTestBase {

    private static AlertDialog appModeDialog(Activity activity) {
        // Idling first runs pending main-thread work, so a dialog fragment added by a posted
        // transaction is present when it is looked up by tag.
        idleMain();
        return (AlertDialog) ((DialogAppMode) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("AppModeDialog")).getDialog();
    }

    @Test
    public void aSwitchThatTheSystemRestoresWithoutTheScreensCallbackIsClosed() throws Exception {
        Activity login = loginAs("PAS-TEST", "YOUR_SPECIAL_PASSWORD");
        appModeDialog(login);
        // recreate restores the activity the way the system does after a configuration change.
        FragmentActivity restored = recreate((FragmentActivity) login);
        // its OK would have nothing to call back
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("AppModeDialog"));
    }

    @Test
    public void theSpecialLoginOpensTheSwitchAndBothEndpointsStayOnTheStandIn() throws Exception {
        // With the ordinary password the same username logs in without adding the dialog.
        assertNull(((FragmentActivity) loginAs("PAS-TEST", "reader123")).getSupportFragmentManager()
                .findFragmentByTag("AppModeDialog"));
        Activity login = loginAs("PAS-TEST", "YOUR_SPECIAL_PASSWORD");
        AlertDialog dialog = appModeDialog(login);
        dialog.findViewById(R.id.mode_test).performClick();
        ((CompoundButton) dialog.findViewById(R.id.mode_debug)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMain();

        AppMode appMode = new AppMode();
        assertEquals(AppMode.Mode.TEST_MODE, appMode.getAppMode());
        // In this environment both modes resolve to server.url() plus "/v1/", so the same endpoint
        // is asserted after each switch.
        assertEquals(server.url() + "/v1/", appMode.getEndPointUrl());
        // After the switch, the password field is cleared.
        assertEquals("", ((TextView) login.findViewById(R.id.edt_password)).getText().toString());

        // The test endpoint answers the login; in debug mode Settings offers the switch, and live restarts the sync.
        Activity main = loginAs("reader@example.com", "reader123");
        assertTrue(main instanceof MainActivity);
        // The switch row is there only because debug was checked in the dialog earlier.
        SettingFragmentTest.openSettings(main).findViewById(R.id.setting_test_mode).performClick();
        dialog = appModeDialog(main);
        dialog.findViewById(R.id.mode_live).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMain();

        assertEquals(AppMode.Mode.STANDARD, appMode.getAppMode());
        assertEquals(server.url() + "/v1/", appMode.getEndPointUrl());
        // Switching back to live starts SyncActivity and finishes the main screen.
        assertEquals(SyncActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
