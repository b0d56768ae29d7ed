/*
 * Exercises the whole life of a highlight in the reader: it is made from a selection, stored,
 * shown in the page script, restyled by a tap, given a note through the Highlights list and then
 * deleted from that list. Each step checks both the highlight table and what the page is told to
 * draw.
 */
package com.gallelio.ui.folio.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.gallelio.ReaderTestBase;
import com.gallelio.model.sqlite.HighLightTable;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.priviza.rheinwerk_reader.mod.models.highlight.Note;
import com.priviza.rheinwerk_reader.navigation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HighlightTest extends ReaderTestBase {

    /** The Highlights menu item; the list is loaded in the background. */
    private static AlertDialog highlightList(FolioActivity reader) throws InterruptedException {
        // The dialog shown before is kept so that the wait can tell when the new list has replaced
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        menu(reader, R.string.folio_highlights);
        idleMainUntil(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aHighlightMadeOnThePageIsStoredListedRecolouredGivenANoteAndDeleted() throws Exception {
        library("reading@example.com", false);
        FolioActivity reader = read(101);
        // Style 0 is chosen for characters 20 to 28, the word programs.
        highlightSelection(reader, "[20,28,\"programs\"]", 0);
        List<Note> notes = HighLightTable.getAllHighlightItems("101");
        assertEquals(1, notes.size());
        Note note = notes.get(0);
        assertEquals("programs", note.getContent());
        assertTrue(note.isCreated());
        // The script writes each highlight as start$end$id$class fields. pageScript is called
        // twice, once to supply the failure message.
        assertTrue(pageScript(reader), pageScript(reader).contains("|20$28$" + note.getUniqueId() + "$highlight_0$"));

        tapHighlight(reader, note.getUniqueId());
        // The tap opens a dialog, and item 2 changes the highlight's style to 2.
        pick(2);
        assertEquals("2", HighLightTable.getNoteByUniqueId("101", note.getUniqueId()).getStyle());
        assertTrue(pageScript(reader).contains(note.getUniqueId() + "$highlight_2$"));

        AlertDialog list = highlightList(reader);
        assertEquals(1, list.getListView().getAdapter().getCount());
        assertTrue(list.getListView().getAdapter().getItem(0).toString().contains("programs"));
        // Item 0 selects the highlight, and in the next dialog item 1 opens the note editor.
        pick(0);
        pick(1);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The editor's EditText is the first child of the dialog's custom view panel.
        EditText text = (EditText) ((android.view.ViewGroup) edit.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        text.setText("compiled first");
        edit.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleMain();
        assertEquals("compiled first", HighLightTable.getNoteByUniqueId("101", note.getUniqueId()).getNoteText());

        highlightList(reader);
        pick(0);
        // Here item 2 deletes the highlight. Afterwards nothing is left to sync, and no highlight
        // class remains in the page script.
        pick(2);
        assertTrue(HighLightTable.getAllHighlightItems("101").isEmpty());
        assertTrue(HighLightTable.getNotesNotSynced().isEmpty());
        assertFalse(pageScript(reader).contains("highlight_"));
    }
}
