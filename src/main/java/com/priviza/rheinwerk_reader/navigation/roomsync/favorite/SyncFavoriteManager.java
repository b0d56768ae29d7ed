/*
 * Runs the favorite sync that FavoriteSync builds and reports the outcome to the listener passed
 * at construction. The work is subscribed on an IO thread, and both listener callbacks arrive on
 * the main thread. syncFavoriteSuccess is called once for each item the sync stream emits; an
 * error calls syncFavoriteError and ends the stream.
 */
package com.priviza.rheinwerk_reader.navigation.roomsync.favorite;

import android.annotation.SuppressLint;

import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import javax.inject.Inject;

import kotlin.Unit;

import timber.log.Timber;

public class SyncFavoriteManager {
    private final SyncUpFavoriteFinishListener syncUpFavoriteFinishListener;
    @Inject
    DataManager dataManager;

    public SyncFavoriteManager(SyncUpFavoriteFinishListener syncUpFavoriteFinishListener) {
        App.getAppComponent().inject(this);
        this.syncUpFavoriteFinishListener = syncUpFavoriteFinishListener;
    }



    /**
     * Runs the favorite sync and reports the result to the listener.
     */
    @SuppressLint("CheckResult")
    public void startSyncFavorite() {
        // subscribeOn applies upstream wherever it is placed, so FavoriteSync runs on IO while
        // observeOn moves both callbacks to the main thread.
        observeSyncFavorite()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    Timber.d("startSyncFavorite finished.");
                    // Runs once per emitted Unit, so a stream that emits several items notifies
                    // the listener several times.
                    syncUpFavoriteFinishListener.syncFavoriteSuccess();

                }, throwable -> {
                    Timber.e(throwable,"startSyncFavorite failed with error");
                    syncUpFavoriteFinishListener.syncFavoriteError(throwable);
                });
    }


    @SuppressLint("CheckResult")
    Observable<Unit> observeSyncFavorite() {
        // A new FavoriteSync is built for every call, so repeated calls share no stream state.
        return new FavoriteSync().observe();
    }

    public interface SyncUpFavoriteFinishListener {
        void syncFavoriteSuccess();

        void syncFavoriteError(Throwable throwable);

    }
}
