/*
 * Loads one book's highlights for a list view and forwards edits and deletions to the highlight
 * helpers. loadData reads every stored highlight on an IO thread, sorts them newest first,
 * rewrites each creation date into display form and gives the list to the view on the main thread.
 * Errors are only logged. Sorting has to run before the date conversion, because the comparator
 * parses the stored timestamp format that the conversion overwrites. Deletions call back with the
 * page href and rangy string so the view can reload that page.
 */
package com.gallelio.ui.folio.presenter;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.gallelio.highlight.HighlightManager;
import com.gallelio.model.sqlite.HighLightTable;
import com.gallelio.ui.folio.views.HighlightView;
import com.gallelio.util.HighlightUtil;
import com.google.gson.Gson;
import com.priviza.rheinwerk_reader.mod.models.highlight.Note;
import com.priviza.rheinwerk_reader.utility.utils.DateUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import timber.log.Timber;

public class HighlightPresenter {

    /**
     * May be null; each call to the view checks it first.
     */
    private final HighlightView mvpView;
    public HighlightPresenter(HighlightView mvpView) {
        this.mvpView = mvpView;
    }

    /**
     * Delete highlight form data base and reload ebook page.
     *
     * @param mEbookId
     * @param uniqueId
     */
    public void deleteHighlight(String mEbookId, String uniqueId) {
        HighlightUtil.deleteNote(mEbookId, uniqueId, (pageHref, rangy) -> HighlightPresenter.this.reloadHighlightOnPage(pageHref,rangy));
    }

    private void reloadHighlightOnPage(String pageHref,String rangy) {
        if (mvpView!=null)
            mvpView.reloadHighlightOnPage(pageHref,rangy);
    }

    /**
     * Set highlight list in adapter.
     * @param notes
     */
    private void showHighlightList(ArrayList<Note> notes) {
        if (mvpView!=null) {
            Timber.d("showHighlightList>>>notes.size = "+notes.size());
            mvpView.showHighlightList(notes);
        }
    }
    /**
     * The Disposable returned by subscribe is not stored, which is what the lint suppression
     * covers.
     */
    @SuppressLint("CheckResult")
    public void loadData(String ebookId) {
        // subscribeOn puts the database read, the sort and the date conversion on the IO
        // scheduler; observeOn moves only the delivery to the view onto the main thread.
        getAllHighlights(ebookId)
                .map(this::sortNoteList)
                .map(this::convertDateForDisplay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showHighlightList,
                        throwable -> {
                            // On failure the view receives no list at all, only this debug log.
                            Timber.d("loadData: >>>"+throwable.getMessage());
                        });
    }

    /**
     * Return list of all highlights items available in data base.
     * @param ebookId
     * @return
     */
    private Observable<ArrayList<Note>> getAllHighlights(String ebookId){
        // fromCallable defers the query until subscription, so it runs on the IO scheduler and not
        // on the caller's thread.
        return  Observable.fromCallable(() -> {
            ArrayList<Note> notes = HighLightTable.getAllHighlightItems(ebookId);
            Timber.d("call: >>>"+notes.size());
            return notes;
        });
    }

    /**
     * Sort highlight list in descending order of creation date.
     * @param notes
     */
    @NonNull
    private ArrayList<Note> sortNoteList(ArrayList<Note> notes) {
        // Sorts the list in place. Comparing the second date against the first reverses natural
        // order, so a note created at 10:00 comes before one created at 09:00.
        Collections.sort(notes, (note, t1) -> {
            Date noteDate = DateUtil.getDateFromDateString(note.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date noteDate1 = DateUtil.getDateFromDateString(t1.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            return noteDate1.compareTo(noteDate);
        });
        Timber.d("sortNoteList>>>"+new Gson().toJson(notes));
        return notes;
    }


    /**
     * Convert each highlight's creation date into the format shown on the UI.
     * @param notes
     */
    @NonNull
    private ArrayList<Note> convertDateForDisplay(ArrayList<Note> notes) {
        for (Note noteObj : notes) {
            // The display string replaces createdAt on the same Note objects, so after this step
            // the list no longer holds the parseable stored format.
            String noteDate = HighlightUtil.convertDateFormatToDisplayOnUI(noteObj.getCreatedAt());
            Timber.d("convertDateFormatToDisplayOnUI>>>noteDate = "+noteDate);
            noteObj.setCreatedAt(noteDate);
        }
        return notes;
    }

    public void updateNoteText(String mEbookId,Note note){
        Timber.d("updateNoteText>>>"+ note.getNoteText());
        HighlightManager mHighlightManager = new HighlightManager(mEbookId);
        // Only the note's internal id and text are passed on; no other field of the Note is
        // written by this call.
        mHighlightManager.updateHighlightTextNoteInDB(note.getInternalId(),note.getNoteText());
    }
}
