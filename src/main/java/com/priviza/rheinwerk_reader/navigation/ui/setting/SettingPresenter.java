/*
 * A ViewModel for the settings screen that loads the active devices and deletes all downloaded
 * books, reporting both through one LiveData of SettingsViewState. Each operation first sets
 * Loading, runs its work on the IO scheduler and sets the result on the main thread. Errors are
 * logged and end in Success, so the screen leaves Loading on failure too. All subscriptions are
 * kept in one CompositeDisposable that is cleared together with the ViewModel.
 */
package com.priviza.rheinwerk_reader.navigation.ui.setting;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.device.DeviceManager;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.events.CancelDownloadEvent;

import javax.inject.Inject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SettingPresenter extends ViewModel {

    @Inject
    AppMode appMode;
    @Inject
    DataManager dataManager;

    private final MutableLiveData<SettingsViewState> viewState = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public SettingPresenter() {
        // Fills appMode and dataManager from the app component; both methods below read these
        // fields.
        App.getAppComponent().inject(this);
    }

    public LiveData<SettingsViewState> getViewStateLiveData() {
        return viewState;
    }

    public void fetchAllDevices() {
        // setValue must run on the main thread, so fetchAllDevices and deleteAllDownloads have to
        // be called from it.
        viewState.setValue(SettingsViewState.Loading.INSTANCE);
        disposables.add(new DeviceManager(appMode.getEndPointUrl()).getAllActiveDevicesSortByLastUsed()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(devices -> viewState.setValue(new SettingsViewState.DeviceListAvailable(devices)),
                        e -> {
                            Timber.e(e);
                            // A failed fetch reports Success without any device list: loading
                            // ends, but no devices are shown.
                            viewState.setValue(SettingsViewState.Success.INSTANCE);
                        }));
    }

    /**
     * Stops running downloads, deletes every book file and marks the books as not downloaded.
     */
    public void deleteAllDownloads() {
        viewState.setValue(SettingsViewState.Loading.INSTANCE);
        // Posted on the calling thread before the deletion is subscribed, so the cancel request
        // goes out before any file is removed.
        EventBus.getDefault().post(new CancelDownloadEvent(null, true));
        disposables.add(dataManager.deleteAllEbooksFromFileStorage()
                .map(deleted -> {
                    // Runs on the IO thread after the files are deleted. It resets the library
                    // entry of every book dataManager still lists as downloaded.
                    for (Ebook ebook : dataManager.getDownloadedEbooks()) {
                        LibraryTable.resetDownload(ebook.getId());
                    }
                    return deleted;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleted -> viewState.setValue(SettingsViewState.Success.INSTANCE),
                        e -> {
                            Timber.e(e);
                            viewState.setValue(SettingsViewState.Success.INSTANCE);
                        }));
    }

    @Override
    protected void onCleared() {
        // Disposes the pending subscriptions, so no callback sets viewState after the ViewModel is
        // gone.
        disposables.clear();
    }
}
