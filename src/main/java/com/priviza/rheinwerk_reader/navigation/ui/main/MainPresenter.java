/*
 * A view model that injects AppMode and AppInfo in its constructor and offers one check. If the
 * library table still lists ebooks as downloading while the download service is not running, it
 * asks the DownloadManager to continue them, passing the app version and the endpoint URL. Both
 * the check and the restart run on the IO scheduler, off the main thread.
 */
package com.priviza.rheinwerk_reader.navigation.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.utility.download.DownloadManager;
import com.priviza.rheinwerk_reader.utility.download.DownloadService;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import timber.log.Timber;
import javax.inject.Inject;

public class MainPresenter extends ViewModel {
    public MainPresenter() {
        App.getAppComponent().inject(this);
    }

    @Inject
    AppMode appMode;
    @Inject
    AppInfo appInfo;

    @SuppressLint("CheckResult")
    public void continueDownloadIfNeed(final Context context) {
        // Both conditions must hold. For example, two ebooks still downloading with the service
        // already running gives false, so no second restart is issued.
        Single.fromCallable(() -> {
            return !LibraryTable.getDownloadingEbooks().isEmpty()
                    && !Util.isMyServiceRunning(context, DownloadService.class);
        }).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(shouldDownload -> {
                    Timber.d("continueDownloadIfNeed : %s", shouldDownload);
                    if (shouldDownload) {
                        // The endpoint is read from the app mode when the result arrives, not when
                        // the check was requested.
                        final String endPointUrl = appMode.getEndPointUrl();
                        DownloadManager.getInstance()
                                .continueDownloadBook(context, appInfo.getAppVersion(), endPointUrl);
                    }
                });
    }
}
