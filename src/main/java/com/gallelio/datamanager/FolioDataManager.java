package com.gallelio.datamanager;

import com.gallelio.model.sqlite.HighLightTable;
import com.gallelio.model.sqlite.ReadPositionTable;
import com.priviza.rheinwerk_reader.mod.models.ebooks.LastRead;
import com.priviza.rheinwerk_reader.mod.models.highlight.Note;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Facade over the reader's tables for the sync code.
 */
public class FolioDataManager {

    private static FolioDataManager instance;

    public static synchronized FolioDataManager getInstance() {
        if (instance == null) {
            instance = new FolioDataManager();
        }
        return instance;
    }

    /**
     * Stores a note from the server: inserted when it is not known locally, overwritten when the
     * server's copy is not older than the local one.
     */
    public Note updateNewestNoteInDB(Note serverNote) {
        Note local = HighLightTable.getNoteByServerId(serverNote.getId());
        String serverDate = serverNote.getUpdatedAt() == null ? "" : serverNote.getUpdatedAt();
        if (local == null || local.getUpdatedAt() == null || serverDate.compareTo(local.getUpdatedAt()) >= 0) {
            serverNote.setInternalId(local == null ? UUID.randomUUID().toString() : local.getInternalId());
            serverNote.setCreated(false);
            serverNote.setUpdated(false);
            serverNote.setDeleted(false);
            HighLightTable.saveNote(serverNote);
        }
        return serverNote;
    }

    public boolean deleteNoteById(String internalId) {
        return HighLightTable.deleteNote(internalId);
    }

    /** Notes created, changed or deleted locally and not uploaded yet. */
    public ArrayList<Note> getNoteListNotSynced() {
        return HighLightTable.getNotesNotSynced();
    }

    /** Stores a position that the server has, unless a newer one is stored. */
    public void saveSyncedReadPosition(LastRead lastRead) {
        ReadPositionTable.updateLastRead(null, lastRead);
    }
}
