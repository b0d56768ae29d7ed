/*
 * Pushes locally changed notes to the server. The unsynced notes are read once and split into two
 * independent streams: created or updated notes are posted or updated, and deleted notes are
 * removed on the server by internal and server id. A counter created per startSyncUp call records
 * completed streams, and syncUpFinish fires when the second one completes. An error in either
 * stream calls syncUpError and ends that stream without completion, so syncUpFinish is then never
 * reported for that run. Listener callbacks and the per-note server calls all run on the main
 * thread.
 */
package com.priviza.rheinwerk_reader.navigation.sync.synchighlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.gallelio.datamanager.FolioDataManager;
import com.gallelio.highlight.HighlightManager;
import com.priviza.rheinwerk_reader.mod.models.highlight.Note;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import timber.log.Timber;

public class SyncUpHighlightManager {
    private static final String TAG = "SyncUpHighlightManager";
    private FolioDataManager dataManager;
    private SyncUpResultListener syncUpResultListener;

    @Inject
    Context context;

    @Inject
    AppMode appMode;

    /**
     * dataManager is fetched before injection; context and appMode are filled by inject, and
     * startSyncUp needs appMode.
     */
    public SyncUpHighlightManager( SyncUpResultListener syncUpResultListener) {
        this.syncUpResultListener = syncUpResultListener;
        dataManager = FolioDataManager.getInstance();
        App.getAppComponent().inject(this);
    }

    /**
     *  1. get highlight note list from database that not synced too server.
     *  2. sync highlight note list
     */
    @SuppressLint("CheckResult")
    void startSyncUp() {
        HighlightManager highlightManager = new HighlightManager(appMode.getEndPointUrl());
        // A fresh counter per call keeps two overlapping runs from counting each other's
        // completions.
        AtomicInteger totalSyncUp = new AtomicInteger();
        // getNoteListNotSynced uses Observable.just, so the database read runs on the calling
        // thread when this line executes, before subscribeOn takes effect.
        getNoteListNotSynced()
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe((List<Note> noteList) -> {
                    //create new Note List
                    filterNotesCreatedOrUpdated((ArrayList<Note>) noteList)
                            .flatMap(notes -> Observable.fromIterable(notes))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(note -> {
                                        Timber.d("create a new Note start :>>>" + note.getId());
                                        // Called per note from the main thread, because of
                                        // observeOn above.
                                        highlightManager.updateOrPostNoteToServer(note);
                                    },
                                    throwable -> {
                                        Timber.d("create new Note error >>> with throwable = " + throwable.getMessage());
                                        // An error ends this stream without onComplete, so the
                                        // counter can't reach 2; if both streams fail, the
                                        // listener hears syncUpError twice.
                                        syncUpResultListener.syncUpError(throwable);
                                    },
                                    () -> {
                                        Timber.d("create new Note List was DONE.>>>");
                                        // Either stream may complete first; an empty list
                                        // completes at once and still counts, so a run with no
                                        // changes reports syncUpFinish.
                                        if (checkSyncUpFinish(totalSyncUp)) {
                                            Timber.d("create new Note List was DONE.>>>syncUpFinished!!!");
                                            syncUpResultListener.syncUpFinish();
                                        }
                                    });

                    //delete  Note List
                    filterNotesDeleted((ArrayList<Note>) noteList)
                            .flatMap(notes -> Observable.fromIterable(notes))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(note -> {
                                        Timber.d("delete a Note start :>>>" + note.getId());
                                        highlightManager.deleteNoteByIdOnServer(
                                                note.getInternalId(), note.getId());
                                    },
                                    throwable -> {
                                        Timber.d("delete Note error >>> with throwable = " + throwable.getMessage());
                                        syncUpResultListener.syncUpError(throwable);
                                    },
                                    () -> {
                                        Timber.d("delete Note List was DONE.>>>");
                                        // Whichever of the two streams completes second sees the
                                        // count reach 2 and reports the finish.
                                        if (checkSyncUpFinish(totalSyncUp)) {
                                            Timber.d("delete Note List was DONE.>>>syncUpFinished!!!");
                                            syncUpResultListener.syncUpFinish();
                                        }
                                    });
                });
    }

    // Finished once both the create/update and the delete streams have completed.
    private synchronized boolean checkSyncUpFinish(AtomicInteger totalSyncUp) {
        // Example: the first completion makes the count 1 and returns false, and the second makes
        // it 2 and returns true. A further call would give 3, so the finish is reported only once
        // per counter.
        totalSyncUp.set(totalSyncUp.incrementAndGet());
        boolean isFinish = totalSyncUp.get() == 2;
        Log.e(TAG, "checkSyncUpFinish: >>>" + isFinish);
        return isFinish;
    }


    /* Keeps the notes marked as created or updated. */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private Observable<ArrayList<Note>> filterNotesCreatedOrUpdated(ArrayList<Note> noteList) {
        // fromCallable defers the loop until subscription, so the filtering runs on the IO
        // scheduler.
        return Observable.fromCallable(() -> {
            ArrayList<Note> newNoteList = new ArrayList<>();
            for (Note note : noteList) {
                if (note.isCreated() || note.isUpdated()) {
                    newNoteList.add(note);
                }

            }
            Timber.d("filterNotesCreatedOrUpdated:>>>total = " + newNoteList.size());
            return newNoteList;
        });
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private Observable<ArrayList<Note>> filterNotesDeleted(ArrayList<Note> noteList) {
        return Observable.fromCallable(() -> {
            ArrayList<Note> newNoteList = new ArrayList<>();
            for (Note note : noteList) {
                // Only the deleted flag is checked here, regardless of the created or updated
                // flags.
                if (note.isDeleted()) {
                    newNoteList.add(note);
                }

            }
            return newNoteList;
        });
    }

    private Observable<ArrayList<Note>> getNoteListNotSynced() {
        return Observable.just(dataManager.getNoteListNotSynced());
    }

    /**
     * Both callbacks are delivered on the main thread, since both note streams observe there
     * before subscribing.
     */
    interface SyncUpResultListener {
        void syncUpFinish();

        void syncUpError(Throwable throwable);
    }


}
