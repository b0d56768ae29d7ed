/*
 * Keeps one process-wide SQLiteDatabase in a static field, opened by the first constructor call
 * through the nested SQLiteOpenHelper. The helper creates the four tables when the database file
 * is first made. getDatabase returns null until some instance has been constructed, and every
 * table class goes through it for each query.
 */
package com.priviza.rheinwerk_reader.utility.download.datamanager.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the library database (books with their download state, last-read times, subscriptions and
 * the user) and keeps it for the table classes. At least one instance must be created first.
 */
public class EbookDbAdapter {

    /**
     * Table names shared with the table classes, which use these constants rather than literals.
     */
    public static final String TABLE_LIBRARY = "library";
    public static final String TABLE_LAST_READ = "last_read";
    public static final String TABLE_SUBSCRIPTION = "subscription";
    public static final String TABLE_USER = "user";

    /**
     * Database file name in the app's database folder.
     */
    private static final String DATABASE_NAME = "ebook_reader.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteDatabase database;

    public EbookDbAdapter(Context context) {
        // The class lock means that concurrent first constructions open a single database. The
        // application context keeps the static field from holding an activity.
        synchronized (EbookDbAdapter.class) {
            if (database == null) {
                // getWritableDatabase runs onCreate on first open and touches the disk, so the
                // first construction can block.
                database = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
            }
        }
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Empties every table; the tables stay usable.
     */
    public static boolean deleteAllTable() {
        // All four deletes share one transaction: if one throws, endTransaction runs without the
        // success mark and rolls every table back. The method never returns false; failures
        // surface as exceptions.
        database.beginTransaction();
        try {
            for (String table : new String[]{TABLE_LIBRARY, TABLE_LAST_READ, TABLE_SUBSCRIPTION, TABLE_USER}) {
                // A null where clause deletes every row and leaves the schema in place.
                database.delete(table, null, null);
            }
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Server data goes into data as JSON, and the local flags are 0/1 integers with
            // defaults, so inserting only id, data and favorite leaves the download state at zero.
            db.execSQL("CREATE TABLE " + TABLE_LIBRARY + " (ebook_id INTEGER PRIMARY KEY, data TEXT NOT NULL,"
                    + " favorite INTEGER NOT NULL DEFAULT 0, is_download INTEGER NOT NULL DEFAULT 0,"
                    + " download_progress INTEGER NOT NULL DEFAULT 0, download_failed INTEGER NOT NULL DEFAULT 0,"
                    + " resume_from_network INTEGER NOT NULL DEFAULT 0)");
            // ebook_id is the primary key, so each book has at most one last-read row.
            db.execSQL("CREATE TABLE " + TABLE_LAST_READ + " (ebook_id INTEGER PRIMARY KEY, node TEXT, last_read INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE " + TABLE_SUBSCRIPTION + " (subscription_id INTEGER PRIMARY KEY, data TEXT NOT NULL,"
                    + " is_expired INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_USER + " (customer_id INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT,"
                    + " email TEXT, is_active INTEGER NOT NULL DEFAULT 0, links TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
