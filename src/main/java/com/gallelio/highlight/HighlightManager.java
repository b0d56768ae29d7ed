package com.gallelio.highlight;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.gallelio.model.sqlite.HighLightTable;
import com.gallelio.util.HighlightUtil;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.mod.models.highlight.Note;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;
import com.priviza.rheinwerk_reader.utility.utils.DateUtil;

import java.util.List;
import java.util.UUID;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Highlights of the reader. The database methods take the constructor value as the ebook id, the
 * server methods as the API base URL (the Retrofit client is built only when a server method runs).
 * The server requests run one after another on one thread, each waiting for its answer, so a
 * sync's uploads are done (and stored) before it downloads the server's notes.
 */
public class HighlightManager {

    private final String ebookIdOrBaseUrl;

    public HighlightManager(String ebookIdOrBaseUrl) {
        this.ebookIdOrBaseUrl = ebookIdOrBaseUrl;
    }

    /** Stores a new local highlight, flagged created; SyncUpHighlightManager uploads it. */
    public void createHighlight(String rangyString, String epubName, int style, String annotation, String spineIndex) {
        String now = DateUtil.getCurrentTimeWithTimeZone();
        String[] fields = rangyString.split("\\$");
        Note note = new Note();
        note.setInternalId(UUID.randomUUID().toString());
        note.setBookId(ebookIdOrBaseUrl);
        note.setUniqueId(fields.length > 2 ? fields[2] : UUID.randomUUID().toString());
        note.setRangy(rangyString);
        note.setPageHref(epubName);
        note.setStyle(String.valueOf(style));
        note.setContent(annotation);
        note.setSpineIndex(spineIndex);
        note.setCreatedAt(now);
        note.setUpdatedAt(now);
        note.setCreated(true);
        HighLightTable.saveNote(note);
    }

    public void updateHighlightStyleInDB(String uniqueId, String style, HighlightUtil.RangyReloadCallback callback) {
        Note note = HighLightTable.getNoteByUniqueId(ebookIdOrBaseUrl, uniqueId);
        if (note == null) {
            return;
        }
        note.setStyle(style);
        markUpdated(note);
        callback.onReload(note.getPageHref(), HighlightUtil.getPageRangy(ebookIdOrBaseUrl, note.getPageHref()));
    }

    public void updateHighlightTextNoteInDB(String internalId, String noteText) {
        Note note = HighLightTable.getNoteByInternalId(internalId);
        if (note != null) {
            note.setNoteText(noteText);
            markUpdated(note);
        }
    }

    /** All of the user's notes on the server, emitted once. */
    public Observable<List<Note>> getAllNotesFromServer() {
        return Observable.fromCallable(() -> apiService().getNotes(token()).blockingFirst()).subscribeOn(Schedulers.single());
    }

    /** Uploads a new or changed note in the background (POST when the server does not know it). */
    @SuppressLint("CheckResult")
    public void updateOrPostNoteToServer(Note note) {
        Observable.fromCallable(() -> (TextUtils.isEmpty(note.getId()) || note.isCreated()
                        ? apiService().createNote(token(), note)
                        : apiService().updateNote(token(), note.getId(), note)).blockingFirst())
                .subscribeOn(Schedulers.single())
                .subscribe(serverNote -> {
                    note.setId(serverNote.getId());
                    note.setCreated(false);
                    note.setUpdated(false);
                    HighLightTable.saveNote(note);
                }, throwable -> Timber.e(throwable, "updateOrPostNoteToServer"));
    }

    /** Deletes the note on the server in the background, then the local row. */
    @SuppressLint("CheckResult")
    public void deleteNoteByIdOnServer(String internalId, String serverId) {
        Observable.fromCallable(() -> apiService().deleteNote(token(), serverId).blockingFirst())
                .subscribeOn(Schedulers.single())
                .subscribe(response -> {
                    if (response.isSuccessful() || response.code() == 404) {
                        HighLightTable.deleteNote(internalId);
                    }
                }, throwable -> Timber.e(throwable, "deleteNoteByIdOnServer"));
    }

    private void markUpdated(Note note) {
        note.setUpdatedAt(DateUtil.getCurrentTimeWithTimeZone());
        note.setUpdated(!note.isCreated());
        HighLightTable.saveNote(note);
    }

    private ApiService apiService() {
        return ApiClient.getRetrofitClient(ebookIdOrBaseUrl).create(ApiService.class);
    }

    private String token() {
        return DownloadPreference.getInstance().getAccessToken();
    }
}
