/*
 * Maps the library table to Ebook objects and back. fromCursor merges the stored JSON with the
 * local flag columns. The small setters change only the download-state columns. DownloadService
 * uses this table to read books, record progress and mark failures or resumable pauses. Every call
 * goes through EbookDbAdapter's shared database.
 */
package com.priviza.rheinwerk_reader.utility.download.datamanager.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.utility.download.datamanager.sqlite.EbookDbAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's ebooks: the server data as JSON plus the local favorite flag and download state.
 * is_download: a download was started and not deleted since; download_progress: 0..100;
 * download_failed: stopped unfinished (error or lost connection); resume_from_network: paused by a
 * lost connection, to be resumed when online.
 */
public final class LibraryTable {

    private static final String TABLE = EbookDbAdapter.TABLE_LIBRARY;
    private static final String ID = "ebook_id";
    private static final String DATA = "data";
    private static final String FAVORITE = "favorite";
    private static final String IS_DOWNLOAD = "is_download";
    private static final String PROGRESS = "download_progress";
    private static final String FAILED = "download_failed";
    private static final String RESUME = "resume_from_network";
    /**
     * One shared Gson writes and reads the data column.
     */
    private static final Gson GSON = new Gson();

    private LibraryTable() {
    }

    private static SQLiteDatabase db() {
        // Called on every access, so an EbookDbAdapter must have been constructed before any
        // method here runs.
        return EbookDbAdapter.getDatabase();
    }

    private static String[] idArg(int ebookId) {
        return new String[]{String.valueOf(ebookId)};
    }

    /**
     * Inserts new books and replaces the server data of known ones, keeping their favorite flag
     * and download state. Books missing from the list stay. Returns the number of rows written.
     */
    public static int syncEbookList(List<Ebook> ebooks) {
        int count = 0;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Ebook ebook : ebooks) {
                ContentValues values = new ContentValues();
                values.put(DATA, GSON.toJson(ebook));
                // The update sets only data, so a known book keeps its flags. Zero rows changed
                // means the book is new: it is inserted with the server's favorite value and
                // default download columns.
                if (db.update(TABLE, values, ID + "=?", idArg(ebook.getId())) == 0) {
                    values.put(ID, ebook.getId());
                    values.put(FAVORITE, ebook.isFavoriten() ? 1 : 0);
                    db.insert(TABLE, null, values);
                }
                // Counts every book in the list: three books, one of them new, return 3.
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    private static List<Ebook> query(String selection, String... args) {
        List<Ebook> ebooks = new ArrayList<>();
        // Null columns select all of them, as fromCursor needs; rows come sorted by ebook_id.
        try (Cursor cursor = db().query(TABLE, null, selection, args, null, null, ID)) {
            while (cursor.moveToNext()) {
                ebooks.add(fromCursor(cursor));
            }
        }
        return ebooks;
    }

    private static Ebook fromCursor(Cursor cursor) {
        Ebook ebook = GSON.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(DATA)), Ebook.class);
        // The local columns override whatever the JSON held for these fields.
        ebook.setFavoriten(cursor.getInt(cursor.getColumnIndexOrThrow(FAVORITE)) == 1);
        ebook.setHasDownload(cursor.getInt(cursor.getColumnIndexOrThrow(IS_DOWNLOAD)) == 1);
        ebook.setDownloadProgress(cursor.getInt(cursor.getColumnIndexOrThrow(PROGRESS)));
        ebook.setDownloadFailed(cursor.getInt(cursor.getColumnIndexOrThrow(FAILED)) == 1);
        return ebook;
    }

    public static List<Ebook> getEbooks() {
        return query(null);
    }

    @Nullable
    public static Ebook getEbook(int ebookId) {
        List<Ebook> ebooks = query(ID + "=?", String.valueOf(ebookId));
        // ebook_id is the primary key, so at most one row matches.
        return ebooks.isEmpty() ? null : ebooks.get(0);
    }

    public static boolean deleteEbook(Ebook ebook) {
        // False when no row matched the id.
        return db().delete(TABLE, ID + "=?", idArg(ebook.getId())) > 0;
    }

    public static List<Ebook> getDownloadedEbooks() {
        return query(IS_DOWNLOAD + "=1");
    }

    public static int getDownloadedEbooksCount() {
        return (int) DatabaseUtils.queryNumEntries(db(), TABLE, IS_DOWNLOAD + "=1");
    }

    public static boolean checkEbookIsLoaded() {
        // True once any book is stored, i.e. the library has been loaded at least once.
        return DatabaseUtils.queryNumEntries(db(), TABLE) > 0;
    }

    public static boolean checkEbookDownload(int ebookId) {
        return DatabaseUtils.queryNumEntries(db(), TABLE, ID + "=? AND " + IS_DOWNLOAD + "=1", idArg(ebookId)) > 0;
    }

    public static boolean checkDownloadFailed(int ebookId) {
        // A failure counts only while the download is still marked as started.
        return DatabaseUtils.queryNumEntries(db(), TABLE,
                ID + "=? AND " + IS_DOWNLOAD + "=1 AND " + FAILED + "=1", idArg(ebookId)) > 0;
    }

    public static int getDownloadProgressEbook(int ebookId) {
        try (Cursor cursor = db().query(TABLE, new String[]{PROGRESS}, ID + "=?", idArg(ebookId), null, null, null)) {
            // 0 when the book is not stored.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public static void updateEbookFavorite(int ebookId, boolean isFavorite) {
        ContentValues values = new ContentValues();
        values.put(FAVORITE, isFavorite ? 1 : 0);
        db().update(TABLE, values, ID + "=?", idArg(ebookId));
    }

    /**
     * Downloads that should still be running (not finished, not failed or paused).
     */
    public static List<Ebook> getDownloadingEbooks() {
        // A book at 40 with failed 0 is listed; one at 100, or at 40 with failed 1, is not.
        return query(IS_DOWNLOAD + "=1 AND " + PROGRESS + "<100 AND " + FAILED + "=0");
    }

    public static List<Ebook> getEbooksNeedToResumeFromNetwork() {
        // download_failed is not part of the test; setDownloadFailed with true sets the resume
        // flag.
        return query(IS_DOWNLOAD + "=1 AND " + RESUME + "=1 AND " + PROGRESS + "<100");
    }

    /**
     * Arguments alternate column name and Integer value, e.g. update(id, FAILED, 1, RESUME, 0). An
     * odd count or a non-Integer value throws.
     */
    private static void update(int ebookId, Object... columnValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnValues.length; i += 2) {
            values.put((String) columnValues[i], (Integer) columnValues[i + 1]);
        }
        db().update(TABLE, values, ID + "=?", idArg(ebookId));
    }

    public static void setDownloadStarted(int ebookId) {
        // A fresh start: progress back to 0 and both error flags cleared.
        update(ebookId, IS_DOWNLOAD, 1, PROGRESS, 0, FAILED, 0, RESUME, 0);
    }

    /**
     * Only for a book whose download was not deleted meanwhile.
     */
    public static void updateDownloadProgress(int ebookId, int progress) {
        ContentValues values = new ContentValues();
        values.put(PROGRESS, progress);
        // The is_download=1 condition turns the update into a no-op after resetDownload.
        db().update(TABLE, values, ID + "=? AND " + IS_DOWNLOAD + "=1", idArg(ebookId));
    }

    public static void setDownloadFailed(int ebookId, boolean resumeFromNetwork) {
        // Leaves is_download and progress as they are, so the book still shows as downloaded to
        // the point it reached.
        update(ebookId, FAILED, 1, RESUME, resumeFromNetwork ? 1 : 0);
    }

    public static void clearDownloadFailed(int ebookId) {
        // Keeps progress; the files already on disk are not fetched again on resume.
        update(ebookId, FAILED, 0, RESUME, 0);
    }

    /**
     * Back to "not downloaded"; the book stays in the library.
     */
    public static void resetDownload(int ebookId) {
        // Clears all four download columns; the files on disk are not touched here.
        update(ebookId, IS_DOWNLOAD, 0, PROGRESS, 0, FAILED, 0, RESUME, 0);
    }
}
