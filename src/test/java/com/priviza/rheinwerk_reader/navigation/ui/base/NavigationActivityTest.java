/*
 * Checks the main screen's navigation: the drawer and its menu, the tabs and their ViewPager
 * pages, and the profile section with its subscription dialog. Both tests log in through the
 * shared base and act on the drawer menu through performIdentifierAction. title and page read the
 * toolbar title and the pager's current item, which the assertions compare after each move.
 */
package com.priviza.rheinwerk_reader.navigation.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest extends RobolectricTestBase {

    private static String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static int page(AppCompatActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void theDrawerAndTheTabsMoveBetweenLibraryReadingListsDownloadsAndSettings() throws Exception {
        AppCompatActivity main = (AppCompatActivity) loginAs("reader@example.com", "reader123");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The drawer toggle is found as an ImageButton child of the toolbar, and every such child
        // is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Running frames lets the drawer animation finish before its state is checked.
        runFrames(main, 500);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Choosing a menu item closes the drawer and moves the pager, and page 1 holds the reading
        // lists.
        menu.performIdentifierAction(R.id.nav_reading, 0);
        settle();
        runFrames(main, 500);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Reading lists", title(main));
        assertEquals(1, page(main));

        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(2).view.performClick();
        settle();
        assertEquals("Downloads", title(main));
        assertEquals(2, page(main));

        menu.performIdentifierAction(R.id.nav_setting, 0);
        settle();
        // Settings takes over the fragment container, and Back then lands on page 1.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingFragment);
        main.onBackPressed();
        settle();
        assertEquals(1, page(main));

        menu.performIdentifierAction(R.id.nav_library, 0);
        settle();
        assertEquals("Library", title(main));
        assertEquals(0, page(main));
    }

    @Test
    public void theProfileSectionListsTheActiveSubscriptionsAndATapShowsThemInADialog() throws Exception {
        AppCompatActivity main = (AppCompatActivity) loginAs("reader@example.com", "reader123");
        NavigationView navigation = main.findViewById(R.id.nav_view);
        Menu menu = navigation.getMenu();
        // Tapping the profile header switches the drawer to its profile items: library is hidden
        // and log out is shown.
        navigation.getHeaderView(0).findViewById(R.id.nav_header_profile).performClick();
        assertFalse(menu.findItem(R.id.nav_library).isVisible());
        assertTrue(menu.findItem(R.id.nav_log_out).isVisible());
        // Each active subscription gets a menu item, and a second one is found by the id 502.
        assertTrue(menu.findItem(R.id.nav_profile).getTitle().toString().startsWith("Programming Subscription"));
        assertTrue(menu.findItem(502).getTitle().toString().startsWith("Administration Subscription"));

        menu.performIdentifierAction(502, 0);
        settle();
        // The dialog's RecyclerView is reached through a row's title view, two parents up.
        RecyclerView subscriptions = (RecyclerView) ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .findViewById(R.id.subscription_title).getParent().getParent();
        assertEquals(2, subscriptions.getAdapter().getItemCount());
        TextView renews = subscriptions.getChildAt(0).findViewById(R.id.subscription_expired);
        TextView cancelled = subscriptions.getChildAt(1).findViewById(R.id.subscription_expired);
        // The first subscription renews and the second is cancelled, which shows in the prefix of
        // each row's expiry text.
        assertTrue(renews.getText().toString().startsWith("Renews "));
        assertTrue(cancelled.getText().toString().startsWith("Cancelled. Expires "));
    }
}
