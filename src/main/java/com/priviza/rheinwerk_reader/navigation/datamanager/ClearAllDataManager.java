/*
 * Wipes the user's local data and reports back through a callback. It first posts an event asking
 * the download service to be destroyed and clears shared preferences on the calling thread. Then,
 * on the io scheduler, a chain of map steps deletes the ebook files, both SQLite table sets, the
 * favorite and topics files, restarts the database connectors and clears the Room favorite lists
 * and books. finish() is invoked on the main thread.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager;

import com.gallelio.model.sqlite.DbAdapter;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.roomsync.DatabaseConnectorManager;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao;
import com.priviza.rheinwerk_reader.utility.download.datamanager.sqlite.EbookDbAdapter;
import com.priviza.rheinwerk_reader.utility.download.events.DestroyDownloadServiceEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class ClearAllDataManager {

    @Inject
    CompositeDisposable compositeSubscription;

    @Inject
    DataManager dataManager;

    @Inject
    DatabaseConnectorManager databaseConnectorManager;

    @Inject
    FavoriteApiDao favoriteDao;

    public interface ClearDataCallback {
        void finish();
    }

    public ClearAllDataManager() {
        App.getAppComponent().inject(this);
    }

    public void clearData(final ClearDataCallback clearDataCallback) {

        // Posted before any deletion starts.
        EventBus.getDefault().post(new DestroyDownloadServiceEvent());
        // Runs synchronously, before the asynchronous chain below.
        dataManager.deleteAllSharePrefs();

        // Each map ignores its input and runs only after the previous step returned, so the order
        // is strict; if any step throws, the rest are skipped, finish() is never called, and with
        // no error consumer the error goes to the RxJava error handler.
        compositeSubscription.add(
                dataManager.deleteAllEbooksFromFileStorage()
                        .map(aBoolean -> EbookDbAdapter.deleteAllTable())
                        .map(aBoolean -> DbAdapter.deleteAllTable())
                        .map(aBoolean -> dataManager.deleteFavoriteFile())
                        .map(aBoolean -> dataManager.deleteTopicsFile())
                        .map(aBoolean -> {
                            // Connectors are closed and started again after the tables and files
                            // are gone and before the Room favorites are cleared.
                            databaseConnectorManager.closeDatabaseConnectors();
                            databaseConnectorManager.startDatabaseConnectors();
                            return true;
                        })
                        .map(aBoolean -> {
                            // The Room DAO calls run on the io thread set by subscribeOn, since
                            // Room rejects main-thread queries by default.
                            favoriteDao.deleteAllFavoriteLists();
                            return true;
                        })
                        .map(aBoolean -> {
                            favoriteDao.deleteAllFavoriteBooks();
                            return true;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> clearDataCallback.finish())
        );
    }
}
