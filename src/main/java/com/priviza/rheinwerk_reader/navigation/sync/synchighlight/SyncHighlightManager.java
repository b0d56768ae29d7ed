package com.priviza.rheinwerk_reader.navigation.sync.synchighlight;

import android.annotation.SuppressLint;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Syncs the highlights: local changes go up first, then the server's notes come down, so local
 * deletions and edits are on the server before the down-sync compares against it. The listener
 * gets exactly one callback, on the main thread.
 */
public class SyncHighlightManager {
    private final SyncHighlightResultListener listener;
    private boolean reported;

    public SyncHighlightManager(SyncHighlightResultListener listener) {
        this.listener = listener;
    }

    public void syncHighlight() {
        new SyncUpHighlightManager(new SyncUpHighlightManager.SyncUpResultListener() {
            @Override
            public void syncUpFinish() {
                syncDown();
            }

            @Override
            public void syncUpError(Throwable throwable) {
                // the up-sync may report an error for each of its two streams
                reportError(throwable);
            }
        }).startSyncUp();
    }

    @SuppressLint("CheckResult")
    private void syncDown() {
        new SyncDownHighlightManager().syncDown()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!reported) {
                        reported = true;
                        listener.syncHighlightFinish();
                    }
                }, this::reportError);
    }

    private void reportError(Throwable throwable) {
        if (!reported) {
            reported = true;
            listener.syncHighlightError(throwable);
        }
    }

    public interface SyncHighlightResultListener {
        void syncHighlightFinish();

        void syncHighlightError(Throwable error);
    }
}
