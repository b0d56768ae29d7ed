/*
 * Stores when each ebook was last opened, one row per book, together with a node string. Writes
 * replace the book's previous row. Reads return 0 or null for books never opened.
 * sortEbooksByLastRead loads all times in a single query and sorts a copy in memory.
 */
package com.priviza.rheinwerk_reader.utility.download.datamanager.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.utility.download.datamanager.sqlite.EbookDbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When each ebook was last opened (ms UTC), for sorting.
 */
public final class LastReadTable {

    private static final String TABLE = EbookDbAdapter.TABLE_LAST_READ;
    private static final String ID = "ebook_id";
    private static final String NODE = "node";
    private static final String LAST_READ = "last_read";

    private LastReadTable() {
    }

    public static void insertLastRead(int ebookId, String node, long date) {
        ContentValues values = new ContentValues();
        values.put(ID, ebookId);
        values.put(NODE, node);
        values.put(LAST_READ, date);
        // CONFLICT_REPLACE on the primary key overwrites the earlier row, so opening a book again
        // updates both its time and its node instead of failing.
        EbookDbAdapter.getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 0 when the ebook was never opened.
     */
    public static long getLastRead(int ebookId) {
        try (Cursor cursor = EbookDbAdapter.getDatabase().query(TABLE, new String[]{LAST_READ}, ID + "=?",
                new String[]{String.valueOf(ebookId)}, null, null, null)) {
            // moveToFirst is false when the book has no row, which yields 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    @Nullable
    public static Integer getMostRecentLastReadId() {
        // Sorted by time descending with limit "1": the single most recent book, or null when the
        // table is empty.
        try (Cursor cursor = EbookDbAdapter.getDatabase().query(TABLE, new String[]{ID}, null, null,
                null, null, LAST_READ + " DESC", "1")) {
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        }
    }

    /**
     * A new list, most recently opened first, never opened last, equal times by title.
     */
    public static List<Ebook> sortEbooksByLastRead(List<Ebook> ebooks) {
        // One query for all rows, so the comparator does no database work per comparison.
        Map<Integer, Long> lastRead = new HashMap<>();
        try (Cursor cursor = EbookDbAdapter.getDatabase().query(TABLE, new String[]{ID, LAST_READ},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                lastRead.put(cursor.getInt(0), cursor.getLong(1));
            }
        }
        List<Ebook> sorted = new ArrayList<>(ebooks);
        sorted.sort((a, b) -> {
            // Comparing b before a gives descending times, and a book without a row counts as 0.
            // Example: A at 200, B at 100 and C never opened sort as A, B, C; two never-opened
            // books fall back to their titles, ignoring case.
            int byTime = Long.compare(getOrZero(lastRead, b.getId()), getOrZero(lastRead, a.getId()));
            return byTime != 0 ? byTime : a.getTitle().compareToIgnoreCase(b.getTitle());
        });
        return sorted;
    }

    private static long getOrZero(Map<Integer, Long> map, int id) {
        Long value = map.get(id);
        return value == null ? 0L : value;
    }
}
