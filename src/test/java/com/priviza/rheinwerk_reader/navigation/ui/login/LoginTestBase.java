package com.priviza.rheinwerk_reader.navigation.ui.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.Screens;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start again from the launcher, find and confirm the dialogs the app shows, switch the network off and on. */
public abstract class LoginTestBase extends RobolectricTestBase {

    /** Follows the screens that the app opens until one of the class is shown and stays. */
    protected <T extends Activity> T followTo(Activity from, Class<T> screen) throws Exception {
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        Activity last = follow(from);
        while ((!screen.isInstance(last) || last.isFinishing()) && System.currentTimeMillis() < deadline) {
            last = follow(last);
        }
        assertTrue(screen.getSimpleName() + " expected, shown: " + last, screen.isInstance(last) && !last.isFinishing());
        return screen.cast(last);
    }

    /** The showing dialog whose texts contain the string resource's text; waits for it. */
    protected static Dialog dialogWith(int textId) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(textId);
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && Screens.dump(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void confirm(Dialog dialog) {
        android.view.View button = dialog instanceof AlertDialog
                ? ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE) : dialog.findViewById(R.id.dialog_accept_button);
        assertNotNull(button);
        button.performClick();
    }

    protected static void setOnline(boolean online) {
        setNetwork(online ? ConnectivityManager.TYPE_WIFI : -1);
    }
}
