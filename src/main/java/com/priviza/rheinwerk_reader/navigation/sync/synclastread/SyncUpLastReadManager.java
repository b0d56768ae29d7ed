/*
 * Reads the unsynced read positions on an io thread, then on the main thread hands each to a
 * LastReadManager for the current endpoint and reports to the EbookLoading callback. The app
 * component fills the AppMode field in the constructor, so that component must exist before this
 * class is created.
 */
package com.priviza.rheinwerk_reader.navigation.sync.synclastread;

import android.annotation.SuppressLint;

import com.gallelio.lastread.LastReadManager;
import com.gallelio.model.sqlite.ReadPositionTable;
import com.priviza.rheinwerk_reader.mod.models.ebooks.LastRead;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.EbookLoading;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import javax.inject.Inject;

/**
 * Uploads the last-read positions that are not on the server yet. Each upload runs on its own and
 * only logs a failure, so the ebook loading goes on either way.
 */
public class SyncUpLastReadManager {
    @Inject
    AppMode appMode;

    public SyncUpLastReadManager() {
        App.getAppComponent().inject(this);
    }

    @SuppressLint("CheckResult")
    public void syncUpLastRead(EbookLoading.LoadEbookCallback callback) {
        // Only a failure while reading the table reaches onLoadingEbookError. Once the list is
        // read, the finish callback fires after createLastReadToServer has been called for each
        // row, whatever those calls lead to later.
        Single.fromCallable(ReadPositionTable::getReadPositionsNotSynced)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lastReads -> {
                    // The manager is looked up even for an empty list, which still ends in
                    // onLoadingEbookFinish.
                    LastReadManager lastReadManager = LastReadManager.Companion.getInstance(appMode.getEndPointUrl());
                    for (LastRead lastRead : lastReads) {
                        lastReadManager.createLastReadToServer(lastRead);
                    }
                    callback.onLoadingEbookFinish();
                }, callback::onLoadingEbookError);
    }
}
