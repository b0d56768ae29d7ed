/*
 * Downloads all notes from the server and stores each one locally through updateNewestNoteInDB.
 * Afterwards it deletes local highlights that carry a server id the server no longer returns. The
 * returned Single holds one Boolean per local deletion, which is empty when nothing was removed.
 * Nothing is subscribed here, so the caller picks the threads and triggers the work.
 */
package com.priviza.rheinwerk_reader.navigation.sync.synchighlight;

import android.content.Context;

import com.gallelio.datamanager.FolioDataManager;
import com.gallelio.highlight.HighlightManager;
import com.gallelio.model.sqlite.HighLightTable;
import com.gallelio.util.HighlightUtil;
import com.priviza.rheinwerk_reader.mod.models.highlight.Note;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SyncDownHighlightManager {
    private FolioDataManager dataManager;

    @Inject
    Context context;

    @Inject
    AppMode appMode;

    public SyncDownHighlightManager() {
        App.getAppComponent().inject(this);
        dataManager = FolioDataManager.getInstance();
    }

    public Single<List<Boolean>> syncDown() {
        HighlightManager highlightManager = new HighlightManager(appMode.getEndPointUrl());

        // toList collects the values returned by updateNewestNoteInDB, not the raw server notes,
        // and the later cast holds because RxJava's toList collects into an ArrayList.
        return  highlightManager.getAllNotesFromServer()
                .flatMapIterable(notes -> notes)
                .map(note -> dataManager.updateNewestNoteInDB(note))
                .toList()
                .flatMap(notes -> checkIfNoteDeletedOnServer((ArrayList<Note>)notes));
    }

    private Single<List<Boolean>> checkIfNoteDeletedOnServer(ArrayList<Note> serverNotes) {
        // Example: server ids {a, b} and local highlights with server ids {a, c} leave only c,
        // which is deleted by its internal id, giving a one-element result.
        ArrayList<String> serverIdNoteList = HighlightUtil.getServerIdListFromNoteList(serverNotes);
        return getAllHighlightsHasServerId()
                .flatMapIterable(notes -> notes)
                .filter(note -> !serverIdNoteList.contains(note.getId()))
                .flatMap(note -> deleteNoteById(note.getInternalId()))
                .toList();
    }

    private Observable<ArrayList<Note>> getAllHighlightsHasServerId() {
        // Observable.just reads the table when this method is called, which happens inside
        // flatMap, so the query sees the notes just written from the server.
        return Observable.just(HighLightTable
                .getAllHighlightsHasServerId());
    }

    private Observable<Boolean> deleteNoteById(String id) {
        // fromCallable delays the local delete until subscription, so each filtered note is
        // removed as it flows through flatMap.
        return Observable.fromCallable(() -> dataManager.deleteNoteById(id));
    }
}
