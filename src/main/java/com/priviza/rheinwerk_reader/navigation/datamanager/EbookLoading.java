/*
 * Fetches the user's ebook list from the server with the stored access token, writes it into the
 * local tables, then starts an upload of last-read positions. Network and database work runs on
 * the io scheduler and results are handled on the main thread.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager;

import android.annotation.SuppressLint;
import android.util.Log;

import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.mod.models.ebooks.EbookList;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import com.priviza.rheinwerk_reader.navigation.sync.synclastread.SyncUpLastReadManager;

import javax.inject.Inject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class EbookLoading {
    @Inject
    EbookService ebookService;
    @Inject
    DataManager dataManager;
    @Inject
    AppMode appMode;
    @Inject
    AppInfo appInfo;

    public EbookLoading() {
        // Injection must happen here, before any load call, since each method relies on the
        // injected service and data manager.
        App.getAppComponent().inject(this);
    }

    @SuppressLint("CheckResult")
    public void loadEbooksFromServerAndSyncLastRead(LoadEbookCallback callback) {
        final String accessToken = dataManager.getAccessToken();
        // A fetch error goes straight to onLoadingEbookError; a fetched list is handled on the
        // main thread.
        ebookService.getEbooksFromServer(accessToken).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        list -> handleEbooks(list, callback),
                        callback::onLoadingEbookError
                );
    }

    private void handleEbooks(EbookList ebookList, LoadEbookCallback callback) {
        // After a successful sync the callback is handed to SyncUpLastReadManager; a sync failure
        // is logged and reported as finished, not as an error.
        ebookService.syncEbookList(ebookList.getEbooks()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        integer -> {
                            SyncUpLastReadManager syncUpLastReadManager = new SyncUpLastReadManager();
                            syncUpLastReadManager.syncUpLastRead(callback);
                        },
                        throwable -> {
                            Log.e("EbookLoading", "Error:" + throwable.getMessage());
                            callback.onLoadingEbookFinish();
                        }
                );
    }

    /**
     * onLoadingEbookError is used only for fetch failures; onLoadingEbookFinish is also sent when
     * the local sync fails.
     */
    public interface LoadEbookCallback {
        void onLoadingEbookError(Throwable throwable);

        void onLoadingEbookFinish();
    }

}
