/*
 * Drives the login form and a logged-in session against the test server to check each case that
 * must keep the user on, or send them back to, the login form: a refused password, no network, an
 * inactive device, a full device list, a pending reactivation at start, an expired token that can
 * or cannot be renewed, and a device switched off from elsewhere. The tests start from loginAs or
 * relaunch. Dialogs are found by their string resource with dialogWith and closed with confirm.
 * Screens the app starts are followed with follow or followTo, and network changes are reported to
 * the app with connectivityChanged after setOnline.
 */
package com.priviza.rheinwerk_reader.navigation.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.googleanalytics.KeyValueStoreUtil;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;
import com.priviza.rheinwerk_reader.mod.models.device.Device;
import com.priviza.rheinwerk_reader.mod.models.device.DeviceStatus;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.device.DeviceFragment;
import com.priviza.rheinwerk_reader.navigation.device.DeviceManager;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login guards and the token refresh on HTTP 403. */
@RunWith(RobolectricTestRunner.class)
public class LoginGuardsTest extends LoginTestBase {

    @Test
    public void wrongPasswordAndNoNetworkKeepTheUserOnTheForm() throws Exception {
        // The server refuses the password, so the last screen shown is still LoginActivity;
        // confirming the failure dialog presses its positive or accept button.
        Activity last = loginAs("reader@example.com", "wrong-password");
        assertTrue(last instanceof LoginActivity);
        confirm(dialogWith(R.string.login_fail_message));

        // With the network off, a second press must bring up the offline dialog instead, and
        // following from the form still ends on LoginActivity.
        setOnline(false);
        last.findViewById(R.id.btn_login).performClick();
        dialogWith(R.string.login_offline_text);
        assertTrue(follow(last) instanceof LoginActivity);
    }

    @Test
    public void inactiveDeviceGetsTheHintAndDeviceLimitOffersTheDeviceList() throws Exception {
        // An inactive device is refused at login with the device hint and stays on the form.
        Activity last = loginAs("inactive@example.com", "reader123");
        assertTrue(last instanceof LoginActivity);
        confirm(dialogWith(R.string.device_inactive_message));

        // An account at its device limit gets DeviceFragment in fragment_container instead; it
        // appears later, so the test waits for it before casting.
        FragmentManager screen = ((FragmentActivity) loginAs("full@example.com", "reader123")).getSupportFragmentManager();
        waitFor(() -> screen.findFragmentById(R.id.fragment_container) instanceof DeviceFragment);
        DeviceFragment devices = (DeviceFragment) screen.findFragmentById(R.id.fragment_container);
        RecyclerView list = devices.requireView().findViewById(R.id.device_manage_list);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void pendingReactivationWithoutARecentLoginPressLogsOut() throws Exception {
        // Stores the credentials and the auto-login flag directly, so relaunch goes through the
        // automatic login without any press of the login button.
        DataManager dataManager = new DataManager(RuntimeEnvironment.getApplication());
        dataManager.saveUserAccount("pending@example.com", "reader123");
        dataManager.saveAutoLogin(true);

        Activity sync = relaunch();
        confirm(dialogWith(R.string.device_inactive_message));
        followTo(sync, LoginActivity.class);
        // Logging out leaves the stored user name as the empty string.
        assertEquals("", dataManager.getUserName());
    }

    @Test
    public void expiredTokenIsRenewedWithTheStoredCredentialsAndTheRequestRepeated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = followTo(loginAs("reader@example.com", "reader123"), MainActivity.class);
        setOnline(false);
        connectivityChanged();
        // The default false means the wait ends only once the flag is stored as true.
        waitFor(() -> KeyValueStoreUtil.getSharedPreferencesBoolean(app, "IS_OFFLINE_MODE_ENABLE", false));
        // The token is read before the server expires all tokens, so a different value later
        // proves that a renewal took place.
        String token = DownloadPreference.getInstance().getAccessToken();
        server.expireTokens();

        // back online: offline mode ends only when the subscription check (sent with the expired token) succeeds
        setOnline(true);
        connectivityChanged();
        // The default true means a missing key keeps the wait going; it ends only when offline
        // mode is stored as false.
        waitFor(() -> !KeyValueStoreUtil.getSharedPreferencesBoolean(app, "IS_OFFLINE_MODE_ENABLE", true));
        assertNotEquals(token, DownloadPreference.getInstance().getAccessToken());
        // MainActivity is not finishing, so the renewal kept the session instead of logging out.
        assertFalse(main.isFinishing());
    }

    @Test
    public void failedRenewalLeadsToTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = followTo(loginAs("reader@example.com", "reader123"), MainActivity.class);
        // the password was changed elsewhere
        DownloadPreference.getInstance().saveUserCredentials(new UserCredential("reader@example.com", "changed", new AppInfo(app)));
        server.expireTokens();

        // No network switch here: the connectivity signal alone makes the app send a request with
        // the expired token.
        connectivityChanged();
        confirm(dialogWith(R.string.authentication_expired_text));
        followTo(main, LoginActivity.class);
        // Auto-login is turned off, so the next start shows the form.
        assertFalse(new DataManager(app).shouldAutoLogin());
    }

    @Test
    public void deviceDeactivatedElsewhereGetsTheHintAndIsLoggedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = followTo(loginAs("revoked@example.com", "reader123"), MainActivity.class);
        // Changes the device list on the server through a DeviceManager on its v1 base URL; only
        // the entry whose id equals this app's AppInfo device id is set inactive, and
        // blockingFirst waits for each reply.
        DeviceManager devices = new DeviceManager(server.url() + "/v1/");
        for (Device device : devices.getAllDevices().blockingFirst()) {
            if (device.getDeviceId().equals(new AppInfo(app).getDeviceId())) {
                device.setStatus(DeviceStatus.INACTIVE);
                devices.updateDevice(device).blockingFirst();
            }
        }

        connectivityChanged();
        confirm(dialogWith(R.string.device_inactive_message));
        followTo(main, LoginActivity.class);
        assertEquals("", new DataManager(app).getUserName());
    }
}
