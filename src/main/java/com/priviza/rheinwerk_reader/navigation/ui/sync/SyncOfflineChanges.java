/*
 * Starts three independent uploads one after another: highlights through SyncHighlightManager,
 * last-read positions through SyncUpLastReadManager and reading lists through SyncFavoriteManager.
 * startSync waits for none of them. Each callback only writes a log line, so the caller learns
 * nothing about success or failure.
 */
package com.priviza.rheinwerk_reader.navigation.ui.sync;

import com.priviza.rheinwerk_reader.navigation.datamanager.EbookLoading;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.SyncFavoriteManager;
import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncHighlightManager;
import com.priviza.rheinwerk_reader.navigation.sync.synclastread.SyncUpLastReadManager;

import timber.log.Timber;

/**
 * Uploads what changed while the device was offline: highlights and notes, last-read positions
 * and reading lists. Each runs in the background; failures are only logged and retried on the
 * next sync.
 */
public class SyncOfflineChanges {

    public void startSync() {
        // Each manager is created afresh on every call and kept in no field, so nothing here can
        // cancel an upload that is running.
        new SyncHighlightManager(new SyncHighlightManager.SyncHighlightResultListener() {
            @Override
            public void syncHighlightFinish() {
                Timber.d("Offline highlights synced");
            }

            @Override
            public void syncHighlightError(Throwable error) {
                Timber.e(error, "Offline highlights not synced");
            }
        }).syncHighlight();

        // The last-read upload reuses EbookLoading's load callback; its finish and error methods
        // stand for the success and failure of this upload.
        new SyncUpLastReadManager().syncUpLastRead(new EbookLoading.LoadEbookCallback() {
            @Override
            public void onLoadingEbookError(Throwable throwable) {
                Timber.e(throwable, "Offline last-read positions not synced");
            }

            @Override
            public void onLoadingEbookFinish() {
                Timber.d("Offline last-read positions synced");
            }
        });

        new SyncFavoriteManager(new SyncFavoriteManager.SyncUpFavoriteFinishListener() {
            @Override
            public void syncFavoriteSuccess() {
                Timber.d("Offline reading lists synced");
            }

            @Override
            public void syncFavoriteError(Throwable throwable) {
                Timber.e(throwable, "Offline reading lists not synced");
            }
        }).startSyncFavorite();
    }
}
