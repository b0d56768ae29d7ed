/*
 * Ties the login handling of LoginHandlerPresenter to the data sync. authenticate passes the
 * credentials to authenticateForHandler, and the result comes back through the overridden hooks
 * handleSuccess, offlineMode and setViewState; setViewState wraps a login state in HandlerState. A
 * successful login leads to syncData, which either reports an inactive customer or runs
 * SynDataManager. Its result becomes Success or a NetworkError.
 */
package com.priviza.rheinwerk_reader.navigation.ui.sync;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;
import com.priviza.rheinwerk_reader.mod.models.user.User;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.SynDataManager;
import com.priviza.rheinwerk_reader.navigation.login.LoginHandlerPresenter;
import com.priviza.rheinwerk_reader.navigation.login.LoginHandlerViewState;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginPresenter;
import com.priviza.rheinwerk_reader.utility.utils.NetworkErrorUtil;

import java.util.List;

import javax.inject.Inject;

/**
 * View model of the sync screen: logs in again with the stored credentials when no user is given,
 * then synchronises. All results arrive on one LiveData.
 */
public class SyncPresenter extends LoginHandlerPresenter<SyncViewState> {

    @Inject
    DataManager dataManager;
    @Inject
    AppInfo appInfo;

    /**
     * Every method that returns LiveData returns this same SingleObserverLiveData, so one observer
     * receives both login and sync states.
     */
    private final MutableLiveData<SyncViewState> viewState = new LoginPresenter.SingleObserverLiveData<>();
    /**
     * Handed to SynDataManager on each sync; it stays true unless setDataForCurrentView changes
     * it.
     */
    private boolean autoLoadFromServer = true;

    public SyncPresenter() {
        App.getAppComponent().inject(this);
    }

    public void setDataForCurrentView(boolean autoLoadFromServer) {
        this.autoLoadFromServer = autoLoadFromServer;
    }

    public LiveData<SyncViewState> syncData(User user) {
        if (!user.isIsActive()) {
            // postValue, unlike setValue, may be called from any thread; the value is delivered on
            // the main thread later.
            viewState.postValue(SyncViewState.CustomerInactive.INSTANCE);
        } else {
            startSync();
        }
        return viewState;
    }

    public LiveData<SyncViewState> authenticateFromDataManager() {
        // Builds the credentials from the user name and password stored in dataManager plus the
        // injected appInfo.
        return authenticate(new UserCredential(dataManager.getUserName(), dataManager.getPassword(), appInfo));
    }

    @Override
    public LiveData<SyncViewState> authenticate(UserCredential userCredentials) {
        authenticateForHandler(userCredentials);
        return viewState;
    }

    @Override
    protected void offlineMode() {
        // Offline mode starts the sync without any user check, so CustomerInactive cannot be
        // reported on this path.
        startSync();
    }

    @Override
    protected void handleSuccess(User user) {
        syncData(user);
    }

    @Override
    protected void setViewState(LoginHandlerViewState state) {
        viewState.postValue(new SyncViewState.HandlerState(state));
    }

    private void startSync() {
        new SynDataManager(autoLoadFromServer).syncDataFromServer(new SynDataManager.SynDataManagerCallback() {
            @Override
            public void onSuccess(List<Subscription> list) {
                viewState.postValue(new SyncViewState.Success(list));
            }

            @Override
            public void onError(Throwable error) {
                // Sync errors go through setViewState, so the view sees them as a handler
                // NetworkError with a status code derived from the throwable.
                setViewState(new LoginHandlerViewState.NetworkError(NetworkErrorUtil.ConvertErrorMessageToStatusCode(error)));
            }
        });
    }
}
