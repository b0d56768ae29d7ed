package com.gallelio.util;

import android.text.TextUtils;

import com.gallelio.model.sqlite.HighLightTable;
import com.priviza.rheinwerk_reader.mod.models.highlight.Note;
import com.priviza.rheinwerk_reader.utility.utils.DateUtil;

import java.util.ArrayList;

/**
 * Highlight helpers. A note's rangy is "start$end$uniqueId$className$": the character offsets of
 * the highlight in the text of its page. A page's rangy joins those of its notes after
 * "type:textContent", separated by "|".
 */
public class HighlightUtil {

    public interface RangyReloadCallback {
        void onReload(String pageHref, String rangy);
    }

    /**
     * Deletes the highlight; one the server knows is only flagged deleted, for the sync. Then the
     * rangy of the highlights left on its page goes to the callback.
     */
    public static void deleteNote(String ebookId, String uniqueId, RangyReloadCallback callback) {
        Note note = HighLightTable.getNoteByUniqueId(ebookId, uniqueId);
        if (note == null) {
            return;
        }
        if (TextUtils.isEmpty(note.getId())) {
            HighLightTable.deleteNote(note.getInternalId());
        } else {
            note.setDeleted(true);
            note.setUpdatedAt(DateUtil.getCurrentTimeWithTimeZone());
            HighLightTable.saveNote(note);
        }
        callback.onReload(note.getPageHref(), getPageRangy(ebookId, note.getPageHref()));
    }

    public static ArrayList<String> getServerIdListFromNoteList(ArrayList<Note> notes) {
        ArrayList<String> ids = new ArrayList<>();
        for (Note note : notes) {
            ids.add(note.getId());
        }
        return ids;
    }

    public static String convertDateFormatToDisplayOnUI(String isoDate) {
        return DateUtil.convertDateFormatToString(isoDate, "MM/dd/yyyy");
    }

    /** The rangy of all highlights on a page, each with the class of its current style. */
    public static String getPageRangy(String ebookId, String pageHref) {
        StringBuilder rangy = new StringBuilder("type:textContent");
        for (Note note : HighLightTable.getHighlightsOfPage(ebookId, pageHref)) {
            String[] fields = (note.getRangy() == null ? "" : note.getRangy()).split("\\$");
            if (fields.length >= 2) {
                rangy.append('|').append(fields[0]).append('$').append(fields[1]).append('$')
                        .append(note.getUniqueId()).append("$highlight_").append(note.getStyle()).append('$');
            }
        }
        return rangy.toString();
    }
}
