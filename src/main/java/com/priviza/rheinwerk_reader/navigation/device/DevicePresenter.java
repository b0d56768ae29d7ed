/*
 * ViewModel that deactivates one device on the server. It removes the returned device from the
 * list it is given, then reports the outcome as a DeviceViewState through a single LiveData. Its
 * dependencies are injected from the app component when it is constructed. The update request runs
 * on the IO scheduler and the results arrive on the main thread. Deactivating the device this app
 * runs on triggers logout, which clears stored login data before the logout state is emitted.
 */
package com.priviza.rheinwerk_reader.navigation.device;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.mod.models.device.Device;
import com.priviza.rheinwerk_reader.mod.models.device.DeviceStatus;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.ClearAllDataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.utility.utils.SimpleObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;

import javax.inject.Inject;

import timber.log.Timber;

public class DevicePresenter extends ViewModel {

    @Inject
    DataManager dataManager;
    @Inject
    AppInfo appInfo;
    @Inject
    AppMode appMode;
    @Inject
    GoogleAnalyticManager analyticManager;

    /**
     * Shared by every call: deactivatedDevice always returns this same instance, and each outcome
     * overwrites the previous value.
     */
    private final MutableLiveData<DeviceViewState> deviceViewState = new MutableLiveData<>();

    public DevicePresenter() {
        App.getAppComponent().inject(this);
    }

    public LiveData<DeviceViewState> deactivatedDevice(ArrayList<Device> deviceList, Device selectedDevice) {
        DeviceManager deviceManager = new DeviceManager(appMode.getEndPointUrl());
        // The caller's Device object is marked inactive before the request is sent, so it stays
        // marked inactive even if the request fails.
        selectedDevice.setStatus(DeviceStatus.INACTIVE);
        deviceManager.updateDevice(selectedDevice)
                .flatMap(device -> {
                    // Only the first entry whose id matches the device returned by the server is
                    // removed, and the list is changed in place. For example, [A, B, C] becomes
                    // [A, C] when B is returned.
                    for (Iterator<Device> it = deviceList.iterator(); it.hasNext(); ) {
                        Device removeDevice = it.next();
                        if (removeDevice.getDeviceId().equals(device.getDeviceId())) {
                            it.remove();
                            break;
                        }
                    }
                    return Observable.just(deviceList);
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SimpleObserver<ArrayList<Device>>() {
                    @Override
                    public void onNext(@NonNull ArrayList<Device> deviceList) {
                        // If the removed device matches this app's stored device id, the user has
                        // removed the device they are using, so the session is ended instead of
                        // refreshing the list.
                        if (appInfo.getDeviceId().equals(selectedDevice.getDeviceId())) {
                            logout();
                        } else {
                            deviceViewState.setValue(new DeviceViewState.DeviceDeactivated(deviceList));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Timber.e(e);
                        // Any failure is logged and reported as the single Error state, and the
                        // fragment handles that state by opening login.
                        deviceViewState.setValue(DeviceViewState.Error.INSTANCE);
                    }
                });
        return deviceViewState;
    }

    private void logout() {
        dataManager.saveAutoLogin(false);
        dataManager.clearAccessToken();
        // Auto-login is turned off and the token is cleared first. LogoutLogin is posted from the
        // callback given to clearData, carrying the analytics manager so the fragment can send its
        // logout event.
        new ClearAllDataManager().clearData(() -> deviceViewState.setValue(new DeviceViewState.LogoutLogin(analyticManager)));
    }
}
