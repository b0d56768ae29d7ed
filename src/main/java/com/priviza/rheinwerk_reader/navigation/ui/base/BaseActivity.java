/*
 * Base for activities that host one main fragment in R.id.fragment_container and react to app-wide
 * session events. onCreate builds a ViewModelProvider, sets the subclass layout and registers with
 * the EventBus, and onDestroy undoes this. On a fresh start it also installs the subclass's main
 * fragment and hides the action bar. Later screens go in through replaceFragment onto the back
 * stack. Expired-token events, unless a subclass opts out, turn off auto-login and show a dialog
 * that leads to the login screen, while device-inactive events go to LoginUtil.
 */
package com.priviza.rheinwerk_reader.navigation.ui.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.priviza.rheinwerk_reader.mod.aping.api.network.DeviceInActiveEvent;
import com.priviza.rheinwerk_reader.mod.aping.api.network.TokenExpiredEvent;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity;
import com.priviza.rheinwerk_reader.navigation.util.LoginUtil;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import javax.inject.Inject;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate and nulled in onDestroy, so the getter returns null before creation and
     * after destruction.
     */
    private ViewModelProvider viewModelProvider;

    public ViewModelProvider getViewModelProvider() {
        return viewModelProvider;
    }

    @Inject
    DataManager dataManager;

    protected boolean isActive;

    public abstract String getScreenName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        this.viewModelProvider = new ViewModelProvider(this);

        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());

        // Pairs with the unregister in onDestroy; without this the subscriber methods below never
        // receive events.
        EventBus.getDefault().register(this);

        // After recreation the fragment manager restores the old fragments itself, so adding the
        // main fragment again would stack a second copy; the action bar is hidden only on this
        // first start.
        if (savedInstanceState == null) {
            this.initMainFragment();
            final ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    private void initMainFragment() {
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Uses replace with no back stack entry, so pressing back from the main fragment leaves
        // the activity.
        transaction.replace(R.id.fragment_container, this.createMainFragment());
        transaction.commit();
    }

    protected abstract Fragment createMainFragment();

    protected abstract int getContentViewId();

    /**
     * The back stack entry lets back return to the previous fragment; commitAllowingStateLoss lets
     * the commit run even after state is saved, but that change may be lost if the activity is
     * later restored.
     */
    public void replaceFragment(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // The toolbar's home/up button behaves like the back key.
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause, for subclasses to check whether the screen is in
        // front.
        this.isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isActive = false;
    }

    @Override
    protected void onDestroy() {
        this.viewModelProvider = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the dialog can be shown even when the event is
     * posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenExpiredEvent(final TokenExpiredEvent tokenExpiredEvent) {
        if (this.shouldHandleTokenExpiredEvent()) {
            this.handleTokenExpired();
        }
    }

    /**
     * Unlike token expiry this has no opt-out, so every registered activity handles it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceInActiveEvent(final DeviceInActiveEvent deviceInActiveEvent) {
        LoginUtil.showDeviceInactiveHintAndLogout(this.getScreenName(), this);
    }

    /**
     * Hook for subclasses: return false to ignore token expiry on that screen.
     */
    protected boolean shouldHandleTokenExpiredEvent() {
        return true;
    }

    private void handleTokenExpired() {
        final String title = this.getResources().getString(R.string.authentication_expired_title);
        final String message = this.getResources().getString(R.string.authentication_expired_text);

        // dataManager is set only in subclasses that inject themselves; auto-login is switched off before the dialog appears.
        if (this.dataManager != null) {
            this.dataManager.saveAutoLogin(false);
        }
        DialogCreator.createMessageDialog(
                true,
                this.getScreenName(),
                this,
                title,
                message,
                null,
                () -> {
                    // On confirm the stored access token is cleared and the login activity
                    // started, then this activity finishes.
                    LoginActivity.clearAccessTokenAndStartLoginActivity(this, this.dataManager);
                    this.finish();
                }
        );
    }
}
