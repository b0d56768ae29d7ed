package com.gallelio.model.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reader's own SQLite database: highlights (HighLightTable) and read positions
 * (ReadPositionTable). initialize is called once by the application.
 */
public class DbAdapter extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "folio_reader.db";
    private static final int DATABASE_VERSION = 1;

    private static DbAdapter instance;

    private DbAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new DbAdapter(context.getApplicationContext());
        }
    }

    static SQLiteDatabase getDatabase() {
        return instance.getWritableDatabase();
    }

    /** Empties the reader's tables (logout / account switch). */
    public static boolean deleteAllTable() {
        getDatabase().delete("highlight", null, null);
        getDatabase().delete("read_position", null, null);
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE highlight (internal_id TEXT PRIMARY KEY, server_id TEXT, ebook_id TEXT,"
                + " unique_id TEXT, rangy TEXT, style TEXT, content TEXT, note_text TEXT, page_href TEXT,"
                + " spine_index TEXT, created_at TEXT, updated_at TEXT, is_created INTEGER DEFAULT 0,"
                + " is_updated INTEGER DEFAULT 0, is_deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE read_position (product_id TEXT PRIMARY KEY, modified_at TEXT,"
                + " is_synced INTEGER DEFAULT 0, last_read TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
