/*
 * Turns each LoginHandlerViewState into a change on the login and sync screens: a loading
 * indicator, an error shown through the subclass's showError, a message dialog, or a switch to the
 * device list. Subclasses supply the screen name that dialogs receive and decide how an error code
 * is presented, while handleViewState is where the presenter's states are applied.
 */
package com.priviza.rheinwerk_reader.navigation.login;

import android.app.Activity;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.device.DeviceFragment;
import com.priviza.rheinwerk_reader.navigation.ui.base.BaseActivity;
import com.priviza.rheinwerk_reader.navigation.ui.base.BaseLoadingFragment;
import com.priviza.rheinwerk_reader.navigation.util.LoginUtil;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;

import javax.inject.Inject;

/**
 * Base of the login and sync screens: shows what LoginHandlerPresenter reports.
 */
public abstract class LoginHandlerFragment extends BaseLoadingFragment {

    // no HTTP status (e.g. the device list could not be loaded)
    private static final int UNKNOWN_ERROR = 0;

    /**
     * Must stay visible outside this class because LoginHandlerFragment_MembersInjector assigns it
     * directly.
     */
    @Inject
    protected DataManager dataManager;

    /**
     * Passed as the screen name to DialogCreator and LoginUtil for every dialog this class opens.
     */
    public abstract String getScreenName();

    /**
     * Receives the HTTP status of a NetworkError, or 0 when the state is Error.
     */
    public abstract void showError(int statusCode);

    protected void handleViewState(LoginHandlerViewState viewState) {
        if (viewState instanceof LoginHandlerViewState.Loading) {
            showLoading();
            return;
        }
        // Every state other than Loading ends the loading indicator before it is handled.
        hideLoading();
        Activity activity = getActivity();
        if (viewState instanceof LoginHandlerViewState.NetworkError) {
            showError(((LoginHandlerViewState.NetworkError) viewState).getStatusCode());
        } else if (viewState instanceof LoginHandlerViewState.Error) {
            showError(UNKNOWN_ERROR);
        } else if (activity == null) {
            return;
        } else if (viewState instanceof LoginHandlerViewState.DeviceInactive) {
            DialogCreator.createMessageDialog(true, getScreenName(), activity,
                    getString(R.string.device_inactive_title), getString(R.string.device_inactive_message));
        } else if (viewState instanceof LoginHandlerViewState.DeviceInactiveWithLogout) {
            // Shows the hint and logs out in one step; the plain DeviceInactive branch above only
            // shows a message.
            LoginUtil.showDeviceInactiveHintAndLogout(getScreenName(), activity);
        } else if (viewState instanceof LoginHandlerViewState.Devices && activity instanceof BaseActivity) {
            // the device limit is reached: let the user remove a device
            ((BaseActivity) activity).replaceFragment(
                    DeviceFragment.newInstance(((LoginHandlerViewState.Devices) viewState).getDevices()));
        }
    }

    protected void showOfflineDialog() {
        // A dialog cannot be built without a context, for example after the fragment is detached.
        if (getContext() == null) {
            return;
        }
        DialogCreator.createMessageDialog(false, getScreenName(), getContext(),
                getString(R.string.login_offline_title), getString(R.string.login_offline_text));
    }
}
