/*
 * Checks that logging out from the navigation drawer, once confirmed in its dialog, moves the app
 * to the login screen, finishes the main screen and leaves no user, token, saved user name,
 * auto-login flag, books or subscriptions behind. The emptiness check is public and static, so
 * other tests can run the same check after a deactivation.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.navigation.NavigationView;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginTestBase;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.SubscriptionTable;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.UserTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClearAllDataManagerTest extends LoginTestBase {

    /** What has to be gone after logging out or deactivating this device: user, token, credentials, books. */
    public static void assertNothingLeft() {
        DataManager dataManager = new DataManager(RuntimeEnvironment.getApplication());
        assertNull(UserTable.getUser());
        assertNull(dataManager.getAccessToken());
        // A cleared user name is expected as an empty string, not as null.
        assertEquals("", dataManager.getUserName());
        assertFalse(dataManager.shouldAutoLogin());
        assertTrue(LibraryTable.getEbooks().isEmpty());
        assertTrue(SubscriptionTable.getAllSubscriptions().isEmpty());
    }

    @Test
    public void logoutFromTheDrawerWipesTheLocalDataAndOpensTheLogin() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        // The login must have stored a user and at least one book; otherwise the emptiness checks
        // at the end would pass without proving anything.
        assertNotNull(UserTable.getUser());
        assertFalse(LibraryTable.getEbooks().isEmpty());

        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.nav_header_profile).performClick();
        // performIdentifierAction runs the log-out item's action directly, as if the item had been
        // chosen.
        drawer.getMenu().performIdentifierAction(R.id.nav_log_out, 0);
        // Log-out only goes ahead after this dialog, which is found by its message text, is
        // confirmed.
        confirm(dialogWith(R.string.dialog_logout_message));

        assertTrue(follow(main) instanceof LoginActivity);
        // The main screen must finish, so it is not left under the login screen.
        assertTrue(main.isFinishing());
        assertNothingLeft();
    }
}
