package com.gallelio.model.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.mod.models.ebooks.LastRead;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's last-read position of each book, one row per product id. The position itself is
 * kept as JSON; modified_at (ISO UTC, so it orders as text) decides which of two positions is newer,
 * and a position from the server replaces a stored one that is not newer.
 */
public class ReadPositionTable {

    private static final String TABLE = "read_position";
    private static final Gson GSON = new Gson();

    /** Stores the position carried by each ebook when it is newer than the stored one. */
    public static int updateLastReadByEbookList(List<Ebook> ebooks) {
        int changed = 0;
        for (Ebook ebook : ebooks) {
            if (ebook.getLastRead() != null && saveIfNewer(ebook.getLastRead())) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * Stores the server's position, marked synced, when there is no local one or the local one is
     * not newer.
     */
    public static void updateLastRead(LastRead local, LastRead server) {
        if (server != null && (local == null || !isNewer(local, server))) {
            saveIfNewer(server);
        }
    }

    /** Inserts or replaces the book's position. */
    public static void saveReadPosition(LastRead lastRead) {
        if (lastRead == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("product_id", String.valueOf(lastRead.getProductId()));
        values.put("modified_at", lastRead.getModifiedAt());
        values.put("is_synced", lastRead.isSynced() ? 1 : 0);
        values.put("last_read", GSON.toJson(lastRead));
        DbAdapter.getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored position of a book, or null. */
    public static LastRead getReadPosition(String productId) {
        ArrayList<LastRead> list = query("product_id = ?", new String[]{productId});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Positions not uploaded to the server yet. */
    public static ArrayList<LastRead> getReadPositionsNotSynced() {
        return query("is_synced = ?", new String[]{"0"});
    }

    private static boolean saveIfNewer(LastRead lastRead) {
        LastRead stored = getReadPosition(String.valueOf(lastRead.getProductId()));
        if (stored != null && isNewer(stored, lastRead)) {
            return false;
        }
        lastRead.setSynced(true);
        saveReadPosition(lastRead);
        return true;
    }

    private static boolean isNewer(LastRead a, LastRead b) {
        String dateA = a.getModifiedAt() == null ? "" : a.getModifiedAt();
        String dateB = b.getModifiedAt() == null ? "" : b.getModifiedAt();
        return dateA.compareTo(dateB) > 0;
    }

    private static ArrayList<LastRead> query(String selection, String[] args) {
        ArrayList<LastRead> list = new ArrayList<>();
        try (Cursor cursor = DbAdapter.getDatabase().query(TABLE, new String[]{"last_read"}, selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                list.add(GSON.fromJson(cursor.getString(0), LastRead.class));
            }
        }
        return list;
    }
}
