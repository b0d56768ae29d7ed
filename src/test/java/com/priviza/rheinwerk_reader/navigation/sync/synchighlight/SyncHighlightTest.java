/*
 * Follows highlights through the sync between the reader's local HighLightTable and the server's
 * notes API. A highlight made in FolioActivity goes up when the main screen is relaunched. Changes
 * made through the API, as if by another device, come down on the next relaunch, and deletions on
 * either side are matched. onServer reads the server's notes with the saved access token and keeps
 * those of book 102.
 */
package com.priviza.rheinwerk_reader.navigation.sync.synchighlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallelio.ReaderTestBase;
import com.gallelio.model.sqlite.HighLightTable;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.mod.models.highlight.Note;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncHighlightTest extends ReaderTestBase {

    /**
     * This client talks to the same server as the app, so the test can act as another device.
     */
    private final ApiService api = ApiClient.getRetrofitClient(server.url() + "/v1/").create(ApiService.class);

    /** The user's notes of book 102 on the stand-in, as another device sees them. */
    private List<Note> onServer() {
        List<Note> notes = new ArrayList<>();
        for (Note note : api.getNotes(DownloadPreference.getInstance().getAccessToken()).blockingFirst()) {
            if ("102".equals(note.getBookId())) notes.add(note);
        }
        return notes;
    }

    @Test
    public void highlightsGoUpAtTheNextSyncAndChangesAndDeletionsOnEitherSideAreMatched() throws Exception {
        library("reading@example.com", false);
        FolioActivity reader = read(102);
        highlightSelection(reader, "[4,13,\"Structure\"]", 1);
        close(reader);
        // The relaunch runs the sync that uploads the new highlight.
        main = relaunch();
        List<Note> notes = onServer();
        assertEquals(1, notes.size());
        // The local note is found by the server id it got from the upload, and after the upload no
        // note is left marked unsynced.
        Note mine = HighLightTable.getNoteByServerId(notes.get(0).getId());
        assertEquals("Structure", mine.getContent());
        assertTrue(HighLightTable.getNotesNotSynced().isEmpty());

        // another device writes a note on it and adds a highlight
        String token = DownloadPreference.getInstance().getAccessToken();
        // A few milliseconds pass between the upload and the update, so their times differ.
        Thread.sleep(5);
        Note other = notes.get(0);
        other.setNoteText("page layout");
        api.updateNote(token, mine.getId(), other).blockingFirst();
        // Clearing the id and setting a new unique id makes createNote add a second note instead
        // of changing the first.
        other.setId(null);
        other.setUniqueId("other-device-1");
        other.setContent("CSS");
        other = api.createNote(token, other).blockingFirst();
        main = relaunch();
        // After the relaunch both highlights are local, with the other device's note text on the
        // first one.
        assertEquals(2, HighLightTable.getAllHighlightItems("102").size());
        assertEquals("page layout", HighLightTable.getNoteByServerId(mine.getId()).getNoteText());
        assertEquals("CSS", HighLightTable.getNoteByServerId(other.getId()).getContent());

        // the other device deletes its highlight, this one deletes the first (a tap on it in the page, Delete)
        api.deleteNote(DownloadPreference.getInstance().getAccessToken(), other.getId()).blockingFirst();
        reader = read(102);
        tapHighlight(reader, mine.getUniqueId());
        pick(4);
        // A local delete only marks the note until the next sync sends it.
        assertTrue(HighLightTable.getNoteByServerId(mine.getId()).isDeleted());
        close(reader);
        main = relaunch();
        // After that sync, the server holds no notes for the book and no local highlight keeps a
        // server id, so both deletions were applied.
        assertTrue(onServer().isEmpty());
        assertTrue(HighLightTable.getAllHighlightsHasServerId().isEmpty());
    }
}
