/*
 * Checks how the app starts and how the login form behaves. The launcher intent resolves to
 * LoginActivity, and the login button is enabled only while both fields hold text. The eye icon
 * toggles password masking and the delete icon clears both fields. A correct login ends on the
 * library, a second start logs in again with the stored credentials, and the forgot-password link
 * turns the form into a reset request.
 */
package com.priviza.rheinwerk_reader.navigation.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ReaderApp;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest extends LoginTestBase {

    @Test
    public void appStartsFromTheManifestOnTheLoginFormWhoseButtonNeedsBothFields() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ReaderApp);
        // The launch intent comes from the manifest's launcher entry, so this checks the
        // manifest's choice of start screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = track(Robolectric.buildActivity(LoginActivity.class, launch).setup());
        idleMain();
        EditText email = activity.findViewById(R.id.edt_email);
        EditText password = activity.findViewById(R.id.edt_password);
        View login = activity.findViewById(R.id.btn_login);
        assertTrue(email.isShown() && password.isShown() && login.isShown());
        assertFalse(login.isEnabled());

        // The enabled state follows every text change: email alone keeps the button off, both
        // fields turn it on, and clearing email turns it off again.
        email.setText("reader@example.com");
        assertFalse(login.isEnabled());
        password.setText("reader123");
        assertTrue(login.isEnabled());
        email.setText("");
        assertFalse(login.isEnabled());

        // show and hide the password, then clear both fields
        email.setText("reader@example.com");
        View eye = activity.findViewById(R.id.img_view_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        // A null transformation method shows the password as plain text; a second click restores
        // masking.
        assertNull(password.getTransformationMethod());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.img_delete_email).performClick();
        // The concatenation is empty only if both fields were cleared by the one delete click.
        assertEquals("", email.getText().toString() + password.getText());
        assertFalse(login.isEnabled());
    }

    @Test
    public void loginWithTheStandInsUserLeadsThroughTheSyncToTheLibrary() throws Exception {
        MainActivity last = followTo(loginAs("reader@example.com", "reader123"), MainActivity.class);
        RecyclerView books = last.findViewById(R.id.rcv_books);
        // The library's adapter is filled after the sync, so the test waits until it holds the
        // five books.
        waitFor(() -> books.getAdapter() != null && books.getAdapter().getItemCount() == 5);
    }

    @Test
    public void theNextStartLogsInWithTheStoredCredentialsAndSkipsTheForm() throws Exception {
        followTo(loginAs("reader@example.com", "reader123"), MainActivity.class);
        String firstToken = DownloadPreference.getInstance().getAccessToken();

        followTo(relaunch(), MainActivity.class);
        // A new token on relaunch shows that the stored credentials were used to log in again, not
        // the first session's token.
        assertNotEquals(firstToken, DownloadPreference.getInstance().getAccessToken());
    }

    @Test
    public void forgottenPasswordSendsTheResetMailAndReturnsToTheLoginForm() throws Exception {
        LoginActivity activity = launch(LoginActivity.class);
        Button button = activity.findViewById(R.id.btn_login);
        // Forgot-password hides the password container and relabels the same login button, which
        // then sends the reset request.
        activity.findViewById(R.id.tv_forgot).performClick();
        assertFalse(activity.findViewById(R.id.login_relat_pw_contain).isShown());
        assertEquals(activity.getString(R.string.reset_password_text), button.getText().toString());

        ((EditText) activity.findViewById(R.id.edt_email)).setText("reader@example.com");
        button.performClick();
        confirm(dialogWith(R.string.login_reset_pw_message));
        // Confirming the reset dialog restores the password field and the login label.
        assertTrue(activity.findViewById(R.id.login_relat_pw_contain).isShown());
        assertEquals(activity.getString(R.string.login_login), button.getText().toString());
    }
}
