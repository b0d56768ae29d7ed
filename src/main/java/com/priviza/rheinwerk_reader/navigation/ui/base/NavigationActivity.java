/*
 * Hosts the navigation drawer and toolbar shared by the app's screens, and swaps fragments into
 * the content area as drawer items are picked. The drawer header toggles a profile section that
 * hides the library and settings groups and lists active subscriptions from the DataManager; that
 * list is rebuilt when the DataManager reports a change. Two highlight positions are tracked so
 * that the checked drawer item can be restored after a back press or set by a
 * HighLightNavigationEvent. Library and reader deeplinks arrive on a sticky bus and open the
 * library, but only between onResume and onPause.
 */
package com.priviza.rheinwerk_reader.navigation.ui.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkEvent;
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkEventBus;
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkTarget;
import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.user.User;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.ClearAllDataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.device.DeviceFragment;
import com.priviza.rheinwerk_reader.navigation.event.HighLightNavigationEvent;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookContainFragment;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.navigation.ui.select.SelectFragment;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingFragment;
import com.priviza.rheinwerk_reader.navigation.ui.setting.detailservice.ServiceDetailFragment;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import com.priviza.rheinwerk_reader.utility.download.DownloadService;
import com.priviza.rheinwerk_reader.utility.download.events.CancelDownloadEvent;
import com.priviza.rheinwerk_reader.utility.preferences.AppPreference;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import javax.inject.Inject;

public abstract class NavigationActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, DataManager.OnSubscriptionChangeListener {
    private ActionBar actionBar;
    private Menu menu;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawer;
    private ImageView arrowProfile;
    private MenuItem profile;
    /**
     * Index of the drawer item to check on the next drawer open: 0 library, 1 reading, 2
     * downloads, 3 settings, 4 logout.
     */
    private int positionHighLight = 0;
    /**
     * Position restored into positionHighLight on a back press; set by the library tabs and
     * highlight events but not by settings or logout.
     */
    private int previousPositionHighLight = 0;
    /**
     * True while the header's profile section is expanded; it decides which menu groups the next
     * header click shows and whether subscription changes rebuild the list.
     */
    private boolean isOpenProfile = false;
    /**
     * Subscriptions whose menu items were added on the last rebuild, kept so their items can be
     * removed by id on the next one.
     */
    private List<Subscription> shownSubscriptions = new ArrayList<>();

    @Inject
    AppPreference appPreference;

    @Inject
    DataManager dataManager;

    @Inject
    GoogleAnalyticManager googleAnalyticManager;

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // A null tint list keeps each drawer icon's own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        dataManager.setSubscriptionChangeListener(this);
        menu = navigationView.getMenu();
        View headerView = navigationView.getHeaderView(0);
        arrowProfile = headerView.findViewById(R.id.nav_header_arrow);
        RelativeLayout profileHeader = headerView.findViewById(R.id.nav_header_profile);
        profile = menu.findItem(R.id.nav_profile);
        // Each click flips between the library/settings groups and the subscription/logout groups;
        // the subscription list is rebuilt on every opening so it reflects current data.
        profileHeader.setOnClickListener(view ->
        {
            if (!isOpenProfile) {
                menu.setGroupVisible(R.id.group_library, false);
                menu.setGroupVisible(R.id.group_setting, false);
                menu.setGroupVisible(R.id.group_subscription, true);
                menu.setGroupVisible(R.id.group_logout, true);
                arrowProfile.setImageResource(R.drawable.ic_baseline_arrow_drop_up);
                isOpenProfile = true;
                setupFullSubscriptionItem(menu, profile);
            } else {
                menu.setGroupVisible(R.id.group_library, true);
                menu.setGroupVisible(R.id.group_setting, true);
                menu.setGroupVisible(R.id.group_subscription, false);
                menu.setGroupVisible(R.id.group_logout, false);
                arrowProfile.setImageResource(R.drawable.ic_baseline_arrow_drop_down);
                isOpenProfile = false;
            }
        });
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };

        // With the drawer indicator disabled, the toggle shows the icon set by
        // setHomeAsUpIndicator and sends toolbar clicks to its navigation click listener, which
        // setToolbarListener installs.
        toggle.setDrawerIndicatorEnabled(false);
        setToolbarListener();
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Runs once in onCreate, so the header keeps the user shown at creation time.
        setUserInfo(profileHeader);
    }

    private void setupFullSubscriptionItem(Menu menu, MenuItem profile) {
        List<Subscription> lstSub = dataManager.getActiveSubscriptions();
        // Removes the items added on an earlier opening, matched by the ids of the list shown then,
        // so opening the profile section again does not add duplicates or keep dropped ones.
        clearSubscriptionMenuItem(menu, shownSubscriptions);
        // The list is stored before items are added so the next call removes exactly what this one
        // adds.
        shownSubscriptions = lstSub;
        if (lstSub.size() > 0) {
            for (int i = 0; i < lstSub.size(); i++) {
                // set color for title menu item
                Subscription subscription = lstSub.get(i);
                // Line breaks in the resource are turned into HTML breaks because Html.fromHtml
                // would otherwise collapse them into spaces.
                String title = getResources().getString(
                        R.string.navigation_sub_info,
                        subscription.getTitle(), subscription.getId()).replace("\n", "<br />");
                SpannableString s = new SpannableString(Html.fromHtml(title));
                s.setSpan(new TextAppearanceSpan(this,
                        R.style.TextColorItemTitle), 0, s.length(), 0);

                // Example with subscriptions A (id 7) and B (id 9): A's text becomes the profile
                // item's title and B is added to the subscription group under menu id 9.
                if (i == 0) {
                    // first line
                    profile.setTitle(s);
                } else {
                    menu.add(R.id.group_subscription, (int) subscription.getId(), 0, s);
                }
            }
        } else {
            // With no active subscriptions the profile item shows the no-subscription text; items
            // from an earlier list were already removed above.
            String strNoItem = getResources().getString(R.string.navigation_no_subscription);
            SpannableString s = new SpannableString(strNoItem);
            s.setSpan(new TextAppearanceSpan(this, R.style.TextColorItemTitle), 0, s.length(), 0);
            profile.setTitle(s);
        }
    }

    /**
     * Menu ids are the subscription ids cast to int, matching how setupFullSubscriptionItem adds
     * them.
     */
    private void clearSubscriptionMenuItem(Menu menu, List<Subscription> lstSub) {
        for (int i = 0; i < lstSub.size(); i++) {
            menu.removeItem((int) lstSub.get(i).getId());
        }
    }

    private void setUserInfo(RelativeLayout profileHeader) {
        User user = dataManager.getUser();
        TextView tv_firstName = profileHeader.findViewById(R.id.tv_user_name);
        // With no user the name view keeps the text from its layout.
        if (user != null) {
            // The newline in the format does nothing in HTML; the visible break between name and
            // email comes from the br tag.
            String string = String.format("%s\n%s", "<b>" + user.getFirstName() + " " + user.getLastName() + "</b> <br/>",
                    user.getEmail());
            tv_firstName.setText(Html.fromHtml(string));
        }
    }

    private void setToolbarListener() {
        Drawable menuIcon = AppCompatResources.getDrawable(this, R.drawable.ic_hamburger_navigation);
        toggle.setHomeAsUpIndicator(menuIcon);
        // Opening the drawer re-applies the checked item, since back presses and highlight events
        // only change positionHighLight.
        toggle.setToolbarNavigationClickListener(view -> {
            if (drawer.isDrawerVisible(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
                updateMenuItemChecked();
            }
        });
    }

    private void updateMenuItemChecked() {
        Menu menu = navigationView.getMenu();
        // Values outside 0 to 4 leave the current check unchanged.
        switch (positionHighLight) {
            case 0:
                menu.findItem(R.id.nav_library).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.nav_reading).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.nav_downloads).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.nav_setting).setChecked(true);
                break;
            case 4:
                menu.findItem(R.id.nav_log_out).setChecked(true);
                break;
            default:
                break;
        }
    }

    /*Method to back one layer*/
    @Override
    public void onBackPressed() {
        // An open drawer is closed first, so a back press never pops a fragment behind it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            int layoutCount = getSupportFragmentManager().getBackStackEntryCount();
            if (layoutCount >= 1) {
                getSupportFragmentManager().popBackStack();
                // Popping the last entry returns to a root screen, so the hamburger icon and its
                // drawer listener are restored.
                if (layoutCount == 1) {
                    showUpButton(false);
                }
                // popBackStack is asynchronous, so the highlight is updated before the pop has
                // run.
                updateCurrentItemChecked();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Example: from downloads (2) opening settings sets positionHighLight to 3 while
     * previousPositionHighLight stays 2; back restores 2, so the drawer checks downloads again.
     */
    private void updateCurrentItemChecked() {
        positionHighLight = previousPositionHighLight;
    }

    /**
     * Keeps the back-arrow listener from being installed again while the up button is already
     * showing.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;

    @SuppressLint("ResourceType")
    private void showUpButton(boolean showUpBtn) {
        // The up button shows a back arrow whose click runs onBackPressed; hiding it reinstalls
        // the drawer-toggle listener, so the flag is cleared.
        if (showUpBtn) {
            toggle.setDrawerIndicatorEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.ic_keyboard_backspace_black_24dp);
            if (!mToolBarNavigationListenerIsRegistered) {
                toggle.setToolbarNavigationClickListener(v -> onBackPressed());
                mToolBarNavigationListenerIsRegistered = true;
            }
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
            toggle.setDrawerIndicatorEnabled(false);
            setToolbarListener();
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * When isGone is true the title is shown in black; when false the title is hidden and left
     * unchanged.
     */
    public void updateTitle(String title, boolean isGone) {
        actionBar.setDisplayShowTitleEnabled(isGone);
        if (isGone) {
            actionBar.setTitle(title);
            toolbar.setTitleTextColor(getResources().getColor(R.color.color_black));
        }
    }

    /**
     * Same as updateTitle, and when shown it also sets the action bar background, a white title
     * and a white back icon.
     */
    public void updateToolBarColorBlue(String title, boolean isGone) {
        actionBar.setDisplayShowTitleEnabled(isGone);
        if (isGone) {
            actionBar.setTitle(title);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3F51B5")));
            toolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
            toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_white);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighLightNavigationEvent(HighLightNavigationEvent event) {
        // Both positions are set so a later back press keeps this highlight rather than an older
        // one.
        positionHighLight = event.getPosition();
        previousPositionHighLight = event.getPosition();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Checking the item here and returning true makes the drawer show the selection at once.
        item.setChecked(true);
        if (id == R.id.nav_library) {
            openLibrary();
        } else if (id == R.id.nav_reading) {
            openFavorites();
        } else if (id == R.id.nav_downloads) {
            openDownloads();
        } else if (id == R.id.nav_setting) {
            openSettings();
        } else if (id == R.id.nav_log_out) {
            openLogout();
        } else {
            // Any other id, such as the profile item or an added subscription item, opens the
            // dialog listing all active subscriptions.
            List<Subscription> lstSub = dataManager.getActiveSubscriptions();
            DialogCreator.createFullSubscriptionsDialog(this, lstSub, getScreenName());
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawers();

        return true;
    }

    /**
     * The library, reading and downloads entries share EbookContainFragment, told apart by the
     * index passed to newInstance.
     */
    private void openLibrary() {
        positionHighLight = 0;
        previousPositionHighLight = 0;
        //show view
        replaceFragment(EbookContainFragment.newInstance(0));
    }

    private void openFavorites() {
        positionHighLight = 1;
        previousPositionHighLight = 1;
        //show view
        replaceFragment(EbookContainFragment.newInstance(1));
    }

    private void openDownloads() {
        positionHighLight = 2;
        previousPositionHighLight = 2;
        // show view
        replaceFragment(EbookContainFragment.newInstance(2));
    }

    private void openSettings() {
        // Only the current position changes, so backing out of settings restores the last library
        // tab's highlight.
        positionHighLight = 3;
        //show layout
        replaceFragment(SettingFragment.newInstance());
    }

    private void openLogout() {
        positionHighLight = 4;
        // Stops here when the activity is going away, so no dialog is built for a closing window.
        if (isFinishing() || isDestroyed()) return;
        DialogCreator.createLogoutDialog(getScreenName(), this,
                getResources().getString(R.string.dialog_logout_title),
                getResources().getString(R.string.dialog_logout_message),
                isCancelDownload -> {
                    // The confirm callback sends analytics first, then cancels downloads when
                    // asked, and only after the data clear completes clears the token, opens login
                    // and finishes.
                    sendAnalyticOnLogout();
                    if (isCancelDownload)
                        EventBus.getDefault().post(new CancelDownloadEvent(null, true));

                    new ClearAllDataManager().clearData(() -> {
                        LoginActivity.clearAccessTokenAndStartLoginActivity(this, dataManager);
                        finish();
                    });
                },
                DownloadService.class);
        // Sent when the dialog is shown, whether or not the user confirms.
        googleAnalyticManager.sendScreen("Logout (LB)");
    }

    private void sendAnalyticOnLogout() {
        // Uses the label from MainActivity.getOnOffStatusLabel for this context, then resets the
        // stored login timestamp.
        googleAnalyticManager.sendEvent("App-User-Status", "logout", MainActivity.getOnOffStatusLabel(this));
        appPreference.resetTimestampLogin();
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);

        // Settings, service detail, select and device screens are stacked with an up arrow so back
        // returns to the previous screen; any other fragment replaces the content with no
        // back-stack entry and restores the hamburger.
        if (!(fragment instanceof SettingFragment || fragment instanceof ServiceDetailFragment ||
                fragment instanceof SelectFragment || fragment instanceof DeviceFragment)) {
            showUpButton(false);
        } else {
            transaction.addToBackStack("");
            showUpButton(true);
        }
        // Allowing state loss lets this run after onSaveInstanceState, for example from a
        // deeplink, without throwing; the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void OnSubscriptionChange() {
        if (isOpenProfile && menu != null && profile != null)
            setupFullSubscriptionItem(menu, profile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here delivers any pending sticky deeplink while the activity is in the
        // foreground.
        DeeplinkEventBus.Companion.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        DeeplinkEventBus.Companion.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Opens the library for library and reader deeplinks.
     *
     * @param event The deeplink event fired from the EventBus.
     */
    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.MAIN)
    public void handleDeeplink(@Nullable DeeplinkEvent event) {
        // The event is sticky and is not removed here: the library opened below handles and removes
        // it. Priority 2 runs this before lower-priority subscribers.
        if (event == null)
            return;

        // Only library and reader targets are handled here; other targets are ignored by this
        // subscriber.
        final DeeplinkTarget deeplinkTarget = event.getDeeplinkTarget();
        if (deeplinkTarget instanceof DeeplinkTarget.Library
                || deeplinkTarget instanceof DeeplinkTarget.Reader) {
            openLibrary();
        }
    }
}
