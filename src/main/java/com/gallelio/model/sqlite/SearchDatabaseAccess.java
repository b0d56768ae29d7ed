package com.gallelio.model.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.gallelio.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Read-only access to a book's full-text index, searchindex.db in the book folder: table
 * search_index(file_name, content), one row per chapter. Opened on the first search; a missing
 * file gives no results.
 */
public class SearchDatabaseAccess {

    private static SearchDatabaseAccess instance;

    private final String path;
    private SQLiteDatabase database;

    private SearchDatabaseAccess(String path) {
        this.path = path;
    }

    public static synchronized SearchDatabaseAccess getInstance(Context context, String folderPath, String dbName) {
        String path = folderPath + "/" + dbName;
        if (instance == null || !instance.path.equals(path)) {
            if (instance != null) {
                instance.clearInstance();
            }
            instance = new SearchDatabaseAccess(path);
        }
        return instance;
    }

    public void clearInstance() {
        if (database != null) {
            database.close();
            database = null;
        }
        synchronized (SearchDatabaseAccess.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The chapter file names (FileUtil.parseAndGetChapterName form) whose text contains query. */
    public List<String> searchText(String query) {
        List<String> names = new ArrayList<>();
        try {
            if (database == null) {
                if (!new File(path).isFile()) {
                    return names;
                }
                database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            }
            try (Cursor cursor = database.rawQuery("SELECT DISTINCT file_name FROM search_index WHERE content LIKE '%' || ? || '%'",
                    new String[]{query})) {
                while (cursor.moveToNext()) {
                    String name = FileUtil.parseAndGetChapterName(cursor.getString(0));
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                }
            }
        } catch (SQLiteException e) {
            Timber.e(e, "searchText");
        }
        return names;
    }
}
