package com.gallelio.model.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priviza.rheinwerk_reader.mod.models.highlight.Note;

import java.util.ArrayList;

/**
 * The reader's highlights and notes of all books. internal_id is the local key, server_id the
 * server's id (empty until uploaded); the is_* flags mark changes not uploaded yet.
 */
public class HighLightTable {

    private static final String TABLE = "highlight";
    private static final String[] COLUMNS = {"internal_id", "server_id", "ebook_id", "unique_id", "rangy",
            "style", "content", "note_text", "page_href", "spine_index", "created_at", "updated_at",
            "is_created", "is_updated", "is_deleted"};

    /** The book's highlights that are not flagged deleted. */
    public static ArrayList<Note> getAllHighlightItems(String ebookId) {
        return query("ebook_id = ? AND is_deleted = 0", ebookId);
    }

    /** All highlights (all books) that the server knows. */
    public static ArrayList<Note> getAllHighlightsHasServerId() {
        return query("server_id IS NOT NULL AND server_id != ''");
    }

    /** The highlights drawn on one page of a book. */
    public static ArrayList<Note> getHighlightsOfPage(String ebookId, String pageHref) {
        return query("ebook_id = ? AND page_href = ? AND is_deleted = 0", ebookId, pageHref);
    }

    public static ArrayList<Note> getNotesNotSynced() {
        return query("is_created = 1 OR is_updated = 1 OR is_deleted = 1");
    }

    public static Note getNoteByUniqueId(String ebookId, String uniqueId) {
        return first(query("ebook_id = ? AND unique_id = ?", ebookId, uniqueId));
    }

    public static Note getNoteByInternalId(String internalId) {
        return first(query("internal_id = ?", internalId));
    }

    public static Note getNoteByServerId(String serverId) {
        return first(query("server_id = ?", serverId));
    }

    /** Inserts the note, or replaces the row with the same internal id. */
    public static void saveNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("internal_id", note.getInternalId());
        values.put("server_id", note.getId());
        values.put("ebook_id", note.getBookId());
        values.put("unique_id", note.getUniqueId());
        values.put("rangy", note.getRangy());
        values.put("style", note.getStyle());
        values.put("content", note.getContent());
        values.put("note_text", note.getNoteText());
        values.put("page_href", note.getPageHref());
        values.put("spine_index", note.getSpineIndex());
        values.put("created_at", note.getCreatedAt());
        values.put("updated_at", note.getUpdatedAt());
        values.put("is_created", note.isCreated() ? 1 : 0);
        values.put("is_updated", note.isUpdated() ? 1 : 0);
        values.put("is_deleted", note.isDeleted() ? 1 : 0);
        DbAdapter.getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static boolean deleteNote(String internalId) {
        return DbAdapter.getDatabase().delete(TABLE, "internal_id = ?", new String[]{internalId}) > 0;
    }

    private static Note first(ArrayList<Note> notes) {
        return notes.isEmpty() ? null : notes.get(0);
    }

    private static ArrayList<Note> query(String selection, String... args) {
        ArrayList<Note> notes = new ArrayList<>();
        try (Cursor c = DbAdapter.getDatabase().query(TABLE, COLUMNS, selection, args, null, null, "created_at")) {
            while (c.moveToNext()) {
                Note note = new Note();
                note.setInternalId(c.getString(0));
                note.setId(c.getString(1));
                note.setBookId(c.getString(2));
                note.setUniqueId(c.getString(3));
                note.setRangy(c.getString(4));
                note.setStyle(c.getString(5));
                note.setContent(c.getString(6));
                note.setNoteText(c.getString(7));
                note.setPageHref(c.getString(8));
                note.setSpineIndex(c.getString(9));
                note.setCreatedAt(c.getString(10));
                note.setUpdatedAt(c.getString(11));
                note.setCreated(c.getInt(12) == 1);
                note.setUpdated(c.getInt(13) == 1);
                note.setDeleted(c.getInt(14) == 1);
                notes.add(note);
            }
        }
        return notes;
    }
}
