package com.priviza.rheinwerk_reader.navigation.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ReaderApp;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest extends RobolectricTestBase {

    @Test
    public void appStartsFromTheManifestOnTheLoginFormWhoseButtonNeedsBothFields() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ReaderApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = track(Robolectric.buildActivity(LoginActivity.class, launch).setup());
        idleMain();
        EditText email = activity.findViewById(R.id.edt_email);
        EditText password = activity.findViewById(R.id.edt_password);
        View login = activity.findViewById(R.id.btn_login);
        assertTrue(email.isShown() && password.isShown() && login.isShown());
        assertFalse(login.isEnabled());

        email.setText("reader@example.com");
        assertFalse(login.isEnabled());
        password.setText("reader123");
        assertTrue(login.isEnabled());
        email.setText("");
        assertFalse(login.isEnabled());
    }

    @Test
    public void loginWithTheStandInsUserLeadsThroughTheSyncToTheLibrary() throws Exception {
        Activity last = loginAs("reader@example.com", "reader123");
        assertTrue(last instanceof MainActivity);
        RecyclerView books = last.findViewById(R.id.rcv_books);
        idleMainUntil(() -> books.getAdapter() != null && books.getAdapter().getItemCount() == 5);
    }
}
