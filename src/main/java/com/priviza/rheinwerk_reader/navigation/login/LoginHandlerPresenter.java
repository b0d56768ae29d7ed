/*
 * Base ViewModel that drives login. authenticateForHandler reports Loading, sends the credentials
 * through LoginManager, and turns each outcome into a LoginHandlerViewState through setViewState,
 * which subclasses implement. A token for an active device leads to loading the user account,
 * storing token and user, and then handleSuccess. Inactive and pending-reactivation devices
 * produce their own states, and any other status loads the list of active devices. Rx
 * subscriptions go into the injected CompositeDisposable, which onCleared clears. The fields are
 * package-private so LoginHandlerPresenter_MembersInjector can set them.
 */
package com.priviza.rheinwerk_reader.navigation.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.priviza.rheinwerk_reader.mod.models.authentication.AuthToken;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;
import com.priviza.rheinwerk_reader.mod.models.device.Device;
import com.priviza.rheinwerk_reader.mod.models.user.User;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.ClearAllDataManager;
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService;
import com.priviza.rheinwerk_reader.navigation.device.DeviceManager;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginManager;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.UserTable;
import com.priviza.rheinwerk_reader.utility.preferences.AppPreference;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;
import com.priviza.rheinwerk_reader.utility.utils.NetworkErrorUtil;
import com.priviza.rheinwerk_reader.utility.utils.PreferenceUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public abstract class LoginHandlerPresenter<T> extends ViewModel {


    @Inject
    UserService userService;
    @Inject
    CompositeDisposable compositeSubscription;
    @Inject
    AppMode appMode;
    @Inject
    AppPreference appPreference;


    /**
     * Subclasses return the LiveData the view observes. handleLoginResult also calls this again to
     * retry a device that is pending reactivation.
     */
    public abstract LiveData<T> authenticate(UserCredential userCredentials);

    protected abstract void offlineMode();

    protected abstract void handleSuccess(User accountResponse);

    protected abstract void setViewState(LoginHandlerViewState viewState);


    protected void authenticateForHandler(UserCredential userCredentials) {
        Timber.e("authenticate: >>>");
        setViewState(LoginHandlerViewState.Loading.INSTANCE);
        new LoginManager().authenticate(userCredentials, new LoginManager.LoginCallback() {
            @Override
            public void loginSuccess(@NonNull AuthToken response) {
                handleLoginResult(response);
            }

            @Override
            public void loginError(Throwable throwable) {
                handleError(throwable);
            }

            @Override
            public void loginOffline() {
                offlineMode();
            }
        });
    }


    private void handleError(Throwable throwable) {

        Timber.d("handleError: >>>%s", throwable.getLocalizedMessage());
        // The throwable is reduced to a status code, and only that code reaches the view through
        // NetworkError.
        int statusCode = NetworkErrorUtil.ConvertErrorMessageToStatusCode(throwable);
        setViewState(new LoginHandlerViewState.NetworkError(statusCode));
    }


    private void handleLoginResult(AuthToken response) {
        Timber.d("Device Status in Token: %s", response.getDevice_status().toString());
        // Statuses are checked in order: active, inactive, pending reactivation. Any token
        // matching none of them falls through to the device list.
        if (response.isDeviceActive()) {
            loadUserInfo(response);
        } else if (response.isDeviceInActive()) {
            setViewState(LoginHandlerViewState.DeviceInactive.INSTANCE);
        } else if (response.isDevicePendingReactivation()) {
            // If the login button was pressed within the last five minutes, login is retried with
            // the stored credentials. Otherwise the view gets DeviceInactiveWithLogout.
            if (appPreference.isLoginButtonJustTouchedWithin5Min()) {
                authenticate(DownloadPreference.getInstance().getUserCredentials());
            } else {
                setViewState(LoginHandlerViewState.DeviceInactiveWithLogout.INSTANCE);
            }
        } else {
            loadActiveDevices();
        }
    }

    private void loadUserInfo(AuthToken token) {
        // The token is sent with a "Token " prefix. Results are observed on the main thread, so
        // handleUserAccount and setViewState run there.
        Disposable subscribe = userService.getUserAccount("Token ".concat(token.getToken()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(user -> {
                            handleUserAccount(user, token);
                        },
                        throwable -> {
                            handleError(throwable);
                        });
        compositeSubscription.add(subscribe);
    }


    private void handleUserAccount(User accountResponse, AuthToken authToken) {
        // A customer already stored locally only has their user row replaced. A new customer
        // causes all local data to be wiped first.
        if (UserTable.checkUserIsExits(accountResponse.getCustomerId())) {
            PreferenceUtil.storeAuthenticationData(authToken);
            UserTable.deleteUser(accountResponse.getCustomerId());
            UserTable.insertUser(accountResponse);
            handleSuccess(accountResponse);
        } else {
            UserTable.deleteUser(accountResponse.getCustomerId());
            // The wipe also removes the credentials that the token refresh (on HTTP 403) logs in with.
            UserCredential credentials = DownloadPreference.getInstance().getUserCredentials();
            // Token, credentials and user are saved only inside the clearData callback, after the
            // wipe, so the wipe cannot remove them again. handleSuccess runs last.
            new ClearAllDataManager().clearData(() -> {
                PreferenceUtil.storeAuthenticationData(authToken);
                DownloadPreference.getInstance().saveUserCredentials(credentials);
                UserTable.insertUser(accountResponse);
                handleSuccess(accountResponse);
            });
        }
    }

    private void loadActiveDevices() {
        // The device list comes from the endpoint of the current AppMode. The subscription is
        // added to the container in onSubscribe, so onCleared can dispose it.
        new DeviceManager(appMode.getEndPointUrl()).getAllActiveDevicesSortByLastUsed().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<Device>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeSubscription.add(d);
                    }

                    @Override
                    public void onSuccess(@NonNull List<Device> devices) {
                        setViewState(new LoginHandlerViewState.Devices(devices));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The cause of the failure is dropped, and the view gets only the generic
                        // Error state.
                        setViewState(LoginHandlerViewState.Error.INSTANCE);
                    }
                });
    }

    @Override
    protected void onCleared() {
        // clear disposes every pending login and device request, so no callback reaches a cleared
        // ViewModel, and the container stays usable afterwards.
        compositeSubscription.clear();
    }
}
