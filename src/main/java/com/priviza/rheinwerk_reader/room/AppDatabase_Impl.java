/*
 * Concrete Room database for the favorites schema at version 1. createOpenHelper hands
 * RoomOpenHelper a delegate that creates, drops, opens and validates the favorite_list and
 * favorite_book tables, then wraps it in the configured SQLite open-helper factory.
 * createInvalidationTracker names the same two tables, so DAO Flowables re-run after commits to
 * them. The two DAOs are created lazily and shared, each bound to this database. clearAllTables
 * empties both tables inside one transaction and then compacts the file.
 */
package com.priviza.rheinwerk_reader.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao_Impl;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hand-written in the shape of Room 2.4's generated code (no annotation processor runs). Room
 * loads it by name from Room.databaseBuilder(..., AppDatabase.class, ...).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written into room_master_table when the tables are created and compared with the stored value
  // on each open, so a schema change must change this value and the Delegate version together, or
  // opening fails.
  private static final String IDENTITY_HASH = "bb5879b17410a72e8213924e793d1860";

  // Volatile so the double-checked lazy creation in favoriteUiDao() publishes a fully built DAO to
  // other threads.
  private volatile FavoriteUiDao _favoriteUiDao;

  private volatile FavoriteApiDao _favoriteApiDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1; RoomOpenHelper calls createAllTables on a new file,
    // the migrations when the version differs, and onValidateSchema to confirm the result.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps SQLite from reusing a clientId after its row is deleted; clientId,
        // as INTEGER PRIMARY KEY, is also the table's rowid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_list` (`clientId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverId` INTEGER, `accountId` INTEGER, `title` TEXT NOT NULL, `createdAt` TEXT, `listSyncStatus` TEXT NOT NULL, `customSortOrder` INTEGER)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_list_serverId` ON `favorite_list` (`serverId`)");
        // The composite key allows each book only once per list, and the foreign key removes a
        // list's books when the list row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_book` (`favoriteListId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `customSortOrder` INTEGER, PRIMARY KEY(`favoriteListId`, `bookId`), FOREIGN KEY(`favoriteListId`) REFERENCES `favorite_list`(`clientId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_book_favoriteListId` ON `favorite_book` (`favoriteListId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_book_bookId` ON `favorite_book` (`bookId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_book_customSortOrder` ON `favorite_book` (`customSortOrder`)");
        // Row 42 of this table holds the identity hash that RoomOpenHelper checks on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when Room recreates the schema destructively; registered callbacks are told
        // afterwards so they can react to the lost data.
        _db.execSQL("DROP TABLE IF EXISTS `favorite_list`");
        _db.execSQL("DROP TABLE IF EXISTS `favorite_book`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // makes deleting a list delete its books (ON DELETE CASCADE)
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the change tracking that the InvalidationTracker, and with it every DAO
        // Flowable, relies on.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table, reads the real one from the file, and
      // returns a failed result with both descriptions on the first mismatch; a failed result
      // makes opening the database fail.
      @Override
      protected ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, Column> _columnsFavoriteList = new HashMap<String, Column>(7);
        // Arguments are name, type, NOT NULL, position in the primary key (1 is the first key
        // column, 0 none) and default value.
        _columnsFavoriteList.put("clientId", new Column("clientId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteList.put("serverId", new Column("serverId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteList.put("accountId", new Column("accountId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteList.put("title", new Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteList.put("createdAt", new Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteList.put("listSyncStatus", new Column("listSyncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteList.put("customSortOrder", new Column("customSortOrder", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<ForeignKey> _foreignKeysFavoriteList = new HashSet<ForeignKey>(0);
        final HashSet<Index> _indicesFavoriteList = new HashSet<Index>(1);
        _indicesFavoriteList.add(new Index("index_favorite_list_serverId", false, Arrays.asList("serverId"), Arrays.asList("ASC")));
        final TableInfo _infoFavoriteList = new TableInfo("favorite_list", _columnsFavoriteList, _foreignKeysFavoriteList, _indicesFavoriteList);
        final TableInfo _existingFavoriteList = TableInfo.read(_db, "favorite_list");
        if (! _infoFavoriteList.equals(_existingFavoriteList)) {
          return new ValidationResult(false, "favorite_list(com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList).\n"
                  + " Expected:\n" + _infoFavoriteList + "\n"
                  + " Found:\n" + _existingFavoriteList);
        }
        final HashMap<String, Column> _columnsFavoriteBook = new HashMap<String, Column>(4);
        _columnsFavoriteBook.put("favoriteListId", new Column("favoriteListId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 marks bookId as the second column of the composite key, matching the PRIMARY
        // KEY order in the CREATE statement.
        _columnsFavoriteBook.put("bookId", new Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteBook.put("syncStatus", new Column("syncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteBook.put("customSortOrder", new Column("customSortOrder", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<ForeignKey> _foreignKeysFavoriteBook = new HashSet<ForeignKey>(1);
        // Arguments are referenced table, ON DELETE, ON UPDATE, local columns and referenced
        // columns; they must match the DDL exactly or validation fails.
        _foreignKeysFavoriteBook.add(new ForeignKey("favorite_list", "CASCADE", "NO ACTION", Arrays.asList("favoriteListId"), Arrays.asList("clientId")));
        final HashSet<Index> _indicesFavoriteBook = new HashSet<Index>(3);
        _indicesFavoriteBook.add(new Index("index_favorite_book_favoriteListId", false, Arrays.asList("favoriteListId"), Arrays.asList("ASC")));
        _indicesFavoriteBook.add(new Index("index_favorite_book_bookId", false, Arrays.asList("bookId"), Arrays.asList("ASC")));
        _indicesFavoriteBook.add(new Index("index_favorite_book_customSortOrder", false, Arrays.asList("customSortOrder"), Arrays.asList("ASC")));
        final TableInfo _infoFavoriteBook = new TableInfo("favorite_book", _columnsFavoriteBook, _foreignKeysFavoriteBook, _indicesFavoriteBook);
        final TableInfo _existingFavoriteBook = TableInfo.read(_db, "favorite_book");
        if (! _infoFavoriteBook.equals(_existingFavoriteBook)) {
          return new ValidationResult(false, "favorite_book(com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook).\n"
                  + " Expected:\n" + _infoFavoriteBook + "\n"
                  + " Found:\n" + _existingFavoriteBook);
        }
        return new ValidationResult(true, null);
      }
    }, IDENTITY_HASH, "d6e4c7e9a2b31f0a8c5d4e3f2a1b0c9d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration opens the actual file, using the callback above for
    // create, upgrade and open.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so both maps stay empty and only the two real
    // tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorite_list","favorite_book");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed for this database.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign-key checks to commit, so the order of the two deletes cannot make the
      // transaction fail partway.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `favorite_list`");
      _db.execSQL("DELETE FROM `favorite_book`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction has ended: the checkpoint copies the write-ahead log into the
      // main file, and VACUUM runs only when no outer transaction is open, since SQLite refuses
      // VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the type converters it needs; FavoriteApiDao_Impl declares none.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FavoriteUiDao.class, FavoriteUiDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FavoriteApiDao.class, FavoriteApiDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations, so no specs are needed and the list below is empty.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Fast path without locking once the DAO exists; otherwise the check repeats under the lock so
  // at most one instance is ever created per database.
  @Override
  public FavoriteUiDao favoriteUiDao() {
    if (_favoriteUiDao != null) {
      return _favoriteUiDao;
    }
    synchronized (this) {
      if (_favoriteUiDao == null) {
        _favoriteUiDao = new FavoriteUiDao_Impl(this);
      }
      return _favoriteUiDao;
    }
  }

  @Override
  public FavoriteApiDao favoriteApiDao() {
    if (_favoriteApiDao != null) {
      return _favoriteApiDao;
    }
    synchronized (this) {
      if (_favoriteApiDao == null) {
        _favoriteApiDao = new FavoriteApiDao_Impl(this);
      }
      return _favoriteApiDao;
    }
  }
}
