/*
 * Opens the settings from the library drawer after logging in and checks its parts. The two
 * switches write CommonPreference and show the stored state when settings open again. A service
 * row loads a local page into a WebView whose client hands mailto links to a mail app. Contact
 * support starts an ACTION_SENDTO mail with the subject and the user's data. The debug panel
 * appears only after AppMode turns debug mode on, with endpoint, topic and token. openSettings
 * asserts that SettingFragment is in fragment_container before it returns the view.
 */
package com.priviza.rheinwerk_reader.navigation.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginTestBase;
import com.priviza.rheinwerk_reader.navigation.ui.setting.detailservice.ServiceDetailFragment;
import com.priviza.rheinwerk_reader.utility.preferences.CommonPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest extends LoginTestBase {

    /**
     * fragment_container holds the current screen of the library activity.
     */
    public static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Settings from the drawer of the library screen; returns the settings screen. */
    public static View openSettings(Activity main) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        settle();
        assertTrue(shown(main) instanceof SettingFragment);
        return shown(main).getView();
    }

    public static void clickRow(View screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // Builds the row view from the adapter's getView instead of a laid-out child, so it works
        // for rows not yet on screen; the position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static CompoundButton settingSwitch(View screen, int row) {
        // Reads a laid-out child of list_setting; per the asserts below, row 0 is large downloads
        // over Wi-Fi and row 1 is continue reading.
        return ((ListView) screen.findViewById(R.id.list_setting)).getChildAt(row).findViewById(R.id.setting_switch);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bothSwitchesAreStoredAndShownWhenSettingsOpenAgain() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        View screen = openSettings(main);
        // Both switches start off, so each click turns one on.
        assertFalse(settingSwitch(screen, 0).isChecked() || settingSwitch(screen, 1).isChecked());
        settingSwitch(screen, 0).performClick();
        settingSwitch(screen, 1).performClick();
        assertTrue(CommonPreference.getInstance().getLargeDownloadByWifiStatus());
        assertTrue(CommonPreference.getInstance().getContinueReadingStatus());

        // Back and reopen builds the screen again, so the checked state must come from the stored
        // preferences.
        main.onBackPressed();
        screen = openSettings(main);
        assertTrue(settingSwitch(screen, 0).isChecked() && settingSwitch(screen, 1).isChecked());
    }

    @Test
    public void aServicePageShowsThePageTheSyncFetchedFromTheStandInAndItsLinksLeaveTheApp() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        clickRow(openSettings(main), R.id.list_service, 1);
        settle();
        assertTrue(shown(main) instanceof ServiceDetailFragment);
        WebView web = shown(main).getView().findViewById(R.id.setting_service_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // Row 1 of the service list is the privacy page, loaded from its local URL.
        assertEquals(ServiceViewType.PRIVACY.getLocalUrl(main), url);
        // The URL is a file URI, so the page is read from disk to check the content that the sync
        // fetched.
        assertTrue(new String(Files.readAllBytes(Paths.get(URI.create(url))), StandardCharsets.UTF_8)
                .contains("<h1>Privacy policy</h1>"));

        // True means the WebView does not load the link itself; the client starts an ACTION_SENDTO
        // intent with it instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:support@reader.example"));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@reader.example", mail.getDataString());
    }

    @Test
    public void contactSupportOpensAMailToSupportWithTheUsersData() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        openSettings(main).findViewById(R.id.contact_support).performClick();

        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.support_email), mail.getDataString());
        assertEquals(main.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must contain the account's name, its login address and the number 1001.
        assertTrue(body, body.contains("Anna Reader") && body.contains("reader@example.com") && body.contains("1001"));
    }

    @Test
    public void theDebugPanelShowsOnlyInDebugModeWithEndpointTopicsAndToken() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        assertEquals(View.GONE, openSettings(main).findViewById(R.id.setting_debug_container).getVisibility());

        // Settings are reopened after switching on debug mode so the new mode is read when the
        // screen is built.
        new AppMode().setDebugMode(true);
        main.onBackPressed();
        View screen = openSettings(main);
        assertTrue(screen.findViewById(R.id.setting_test_mode).isShown());
        assertTrue(text(screen, R.id.setting_debug_endpoint).contains(server.url() + "/v1/"));
        assertTrue(text(screen, R.id.setting_debug_subscription_firebase).contains("Sub_Programming"));
        // The Firebase token arrives asynchronously, so the test waits until the label shows it.
        idleMainUntil(() -> text(screen, R.id.setting_debug_token_firebase)
                .contains(FirebaseMessaging.getInstance().getToken().getResult()));
    }
}
