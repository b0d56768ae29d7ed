/*
 * Robolectric tests of what the first login sync stores and what later starts do with it: the sync
 * failure screen for an expired subscription and for an inactive customer, and the offline window
 * that lets the library open without a network until it ends. Each test logs in and moves between
 * activities with the LoginTestBase helpers (loginAs, followTo, relaunch, waitFor, dialogWith). It
 * then clicks views and checks what is shown, the stored preferences and the tables.
 */
package com.priviza.rheinwerk_reader.navigation.ui.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallelio.model.sqlite.HighLightTable;
import com.priviza.rheinwerk_reader.googleanalytics.KeyValueStoreUtil;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.Screens;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginTestBase;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.navigation.ui.setting.ServiceViewType;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.SubscriptionTable;
import com.priviza.rheinwerk_reader.utility.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends LoginTestBase {

    @Test
    public void loginSyncsTopicsHighlightsServicePagesAndSubscriptionsAndTheNextSyncListsAnExpiredOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        followTo(loginAs("sync@example.com", "reader123"), MainActivity.class);
        assertFalse(FileUtil.getTopicsListIntoStorage(app).isEmpty());
        assertNotNull(HighLightTable.getNoteByServerId("900"));
        // File.length() gives 0 for a file that was never written, so this one check covers both a
        // missing page and an empty one.
        for (ServiceViewType page : ServiceViewType.values()) {
            assertTrue(new File(ServiceViewType.Companion.getServicesFolder(app), page.getFileName()).length() > 0);
        }
        List<Long> ids = new ArrayList<>();
        // Both subscriptions must be active here, so that expiring 504 below is the only change
        // the next sync can find.
        for (Subscription subscription : SubscriptionTable.getActiveSubscriptions()) ids.add(subscription.getId());
        assertTrue(ids.contains(501L) && ids.contains(504L));

        // Only 504 changes on the server; the relaunch's sync must then stop on SyncActivity
        // instead of reaching MainActivity.
        server.expireSubscription(504);
        Activity sync = followTo(relaunch(), SyncActivity.class);
        // The fail layout appears only after the sync has answered, so the test polls instead of
        // checking at once.
        waitFor(() -> sync.findViewById(R.id.layout_sync_fail).isShown());
        RecyclerView expired = sync.findViewById(R.id.sync_fail_recycler);
        // Exactly one row, because 501 is still active and only the expired subscription is
        // listed, by its title.
        assertEquals(1, expired.getAdapter().getItemCount());
        assertTrue(Screens.dump(expired).contains("Design Subscription"));

        // With only an expired subscription, continuing still leads into the library.
        sync.findViewById(R.id.sync_fail_continue).performClick();
        followTo(sync, MainActivity.class);
    }

    @Test
    public void inactiveCustomerIsOfferedOnlyLogoutAndSupport() throws Exception {
        // This account's login does not reach MainActivity; the sync stops on SyncActivity and its
        // title changes to the inactive-customer text.
        Activity sync = followTo(loginAs("closed@example.com", "reader123"), SyncActivity.class);
        TextView title = sync.findViewById(R.id.sync_fail_title);
        waitFor(() -> sync.getString(R.string.customer_inactive_title).equals(title.getText().toString()));
        assertTrue(sync.findViewById(R.id.sync_fail_support).isShown());

        // No adapter is set in this case, unlike the expired-subscription case, where the list
        // holds one row per expired subscription.
        assertNull(((RecyclerView) sync.findViewById(R.id.sync_fail_recycler)).getAdapter());

        // Here the same button logs out. LoginActivity is shown, and the stored access token is
        // gone (TextUtils.isEmpty covers both null and "").
        sync.findViewById(R.id.sync_fail_continue).performClick();
        assertTrue(followTo(sync, LoginActivity.class).findViewById(R.id.edt_password).isShown());
        assertTrue(TextUtils.isEmpty(new DataManager(sync).getAccessToken()));
    }

    @Test
    public void offlineStartOpensTheLibraryUntilTheOfflineWindowEndsThenAnOnlineLoginIsNeeded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        followTo(loginAs("reader@example.com", "reader123"), MainActivity.class);
        setOnline(false);
        // With the network off, a relaunch still reaches the library because the offline window
        // has not ended yet.
        followTo(relaunch(), MainActivity.class);

        // 14 days offline
        long start = KeyValueStoreUtil.getSharedPreferencesLong(app, "END_DAYS_TIME", 0);
        // 14 × 24 × 3600 × 1000 = 1209600000 ms; subtracting it from the stored END_DAYS_TIME puts
        // the end of the window in the past.
        KeyValueStoreUtil.saveSharedPreferencesLong(app, "END_DAYS_TIME", start - 1209600000L);
        relaunch();
        dialogWith(R.string.expire_days_message).dismiss(); // the sync screen refuses; the app is closed
        Activity login = followTo(relaunch(), LoginActivity.class);
        dialogWith(R.string.expire_days_message); // so does the login screen on the next start
        // Once the window has expired, auto-login is off, so only an online login gets back in.
        assertFalse(new DataManager(app).shouldAutoLogin());

        // Back online, the same login screen signs in again and reaches the library.
        setOnline(true);
        login.findViewById(R.id.btn_login).performClick();
        followTo(login, MainActivity.class);
    }

    @Test
    public void offlineWindowEndingInTheLibraryLeadsToTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = followTo(loginAs("reader@example.com", "reader123"), MainActivity.class);
        setOnline(false);
        // The connectivity event reaches the running app, and the test waits until the app has
        // stored IS_OFFLINE_MODE_ENABLE as true while MainActivity stays open.
        connectivityChanged();
        waitFor(() -> KeyValueStoreUtil.getSharedPreferencesBoolean(app, "IS_OFFLINE_MODE_ENABLE", false));

        long start = KeyValueStoreUtil.getSharedPreferencesLong(app, "END_DAYS_TIME", 0);
        // The window is pushed 14 days into the past, and a second connectivity event makes the
        // open library check it again.
        KeyValueStoreUtil.saveSharedPreferencesLong(app, "END_DAYS_TIME", start - 1209600000L);
        connectivityChanged();
        // Confirming the expiry dialog takes the user from MainActivity straight to LoginActivity.
        confirm(dialogWith(R.string.expire_days_message));
        assertTrue(followTo(main, LoginActivity.class).findViewById(R.id.edt_password).isShown());
    }
}
