/*
 * Hand-written implementation of FavoriteApiDao. The constructor prepares one adapter or shared
 * statement per write, each holding its SQL, and every write runs in a transaction of its own so
 * the invalidation tracker sees the commit. Reads borrow a pooled RoomSQLiteQuery, map the cursor
 * through queryFavoriteLists or queryFavoriteBooks, and release the query in a finally block.
 * FavoriteListConverter converts SyncStatus to and from its stored text in both directions. The
 * two NeedsToSync Flowables come from createFlowable, which ties each one to the tracker for its
 * table.
 */
package com.priviza.rheinwerk_reader.room.favorite;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook;
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteSyncBook;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteListConverter;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncDownList;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Room-style implementation of FavoriteApiDao (written by hand, as Room's processor would).
 * Writes run in their own transaction; the NeedsToSync queries are Flowables that re-query
 * whenever their table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteApiDao_Impl implements FavoriteApiDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FavoriteSyncDownList> __insertionAdapterOfFavoriteSyncDownListAsFavoriteList;

  private final EntityInsertionAdapter<FavoriteBook> __insertionAdapterOfFavoriteBook;

  private final EntityDeletionOrUpdateAdapter<FavoriteList> __deletionAdapterOfFavoriteList;

  private final EntityDeletionOrUpdateAdapter<FavoriteBook> __deletionAdapterOfFavoriteBook;

  private final EntityDeletionOrUpdateAdapter<FavoriteSyncDownList> __updateAdapterOfFavoriteSyncDownListAsFavoriteList;

  private final EntityDeletionOrUpdateAdapter<FavoriteSyncBook> __updateAdapterOfFavoriteSyncBookAsFavoriteBook;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFavoriteLists;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFavoriteBookWithStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFavoriteBooks;

  // One converter, shared by every bind and read of a SyncStatus column.
  private final FavoriteListConverter __favoriteListConverter = new FavoriteListConverter();

  public FavoriteApiDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteSyncDownListAsFavoriteList = new EntityInsertionAdapter<FavoriteSyncDownList>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a clientId of 0 into NULL so SQLite assigns the next id; for example, with
        // ids up to 4 in use, 0 yields a new row 5 and returns 5. A nonzero clientId that already
        // exists is skipped by OR IGNORE. customSortOrder is not inserted and starts as NULL.
        return "INSERT OR IGNORE INTO `favorite_list` (`clientId`,`serverId`,`accountId`,`title`,`createdAt`,`listSyncStatus`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSyncDownList value) {
        bindSyncDownList(stmt, value);
      }
    };
    this.__insertionAdapterOfFavoriteBook = new EntityInsertionAdapter<FavoriteBook>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE covers a repeated (list, book) key, but SQLite does not apply conflict clauses
        // to foreign keys, so a favoriteListId with no list row still throws.
        return "INSERT OR IGNORE INTO `favorite_book` (`favoriteListId`,`bookId`,`syncStatus`,`customSortOrder`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteBook value) {
        stmt.bindLong(1, value.getFavoriteListId());
        stmt.bindLong(2, value.getBookId());
        bindSyncStatus(stmt, 3, value.getSyncStatus());
        // A missing sort order is stored as NULL rather than as 0.
        if (value.getCustomSortOrder() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCustomSortOrder());
        }
      }
    };
    this.__deletionAdapterOfFavoriteList = new EntityDeletionOrUpdateAdapter<FavoriteList>(__db) {
      @Override
      public String createQuery() {
        // Only the clientId is used; the other fields of the passed list do not affect which row
        // is deleted.
        return "DELETE FROM `favorite_list` WHERE `clientId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteList value) {
        stmt.bindLong(1, value.getClientId());
      }
    };
    this.__deletionAdapterOfFavoriteBook = new EntityDeletionOrUpdateAdapter<FavoriteBook>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorite_book` WHERE `favoriteListId` = ? AND `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteBook value) {
        stmt.bindLong(1, value.getFavoriteListId());
        stmt.bindLong(2, value.getBookId());
      }
    };
    this.__updateAdapterOfFavoriteSyncDownListAsFavoriteList = new EntityDeletionOrUpdateAdapter<FavoriteSyncDownList>(__db) {
      @Override
      public String createQuery() {
        // customSortOrder is local-only and keeps its stored value.
        return "UPDATE OR ABORT `favorite_list` SET `clientId` = ?,`serverId` = ?,`accountId` = ?,`title` = ?,`createdAt` = ?,`listSyncStatus` = ? WHERE `clientId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSyncDownList value) {
        // Parameters 1 to 6 are the SET values, laid out in the same column order as the insert;
        // parameter 7 is the WHERE key, so clientId is set to its own value.
        bindSyncDownList(stmt, value);
        stmt.bindLong(7, value.getClientId());
      }
    };
    this.__updateAdapterOfFavoriteSyncBookAsFavoriteBook = new EntityDeletionOrUpdateAdapter<FavoriteSyncBook>(__db) {
      @Override
      public String createQuery() {
        // The key columns are set to their current values, so only syncStatus changes; OR ABORT
        // makes a constraint conflict throw and undo this statement.
        return "UPDATE OR ABORT `favorite_book` SET `favoriteListId` = ?,`bookId` = ?,`syncStatus` = ? WHERE `favoriteListId` = ? AND `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSyncBook value) {
        stmt.bindLong(1, value.getFavoriteListId());
        stmt.bindLong(2, value.getBookId());
        bindSyncStatus(stmt, 3, value.getSyncStatus());
        stmt.bindLong(4, value.getFavoriteListId());
        stmt.bindLong(5, value.getBookId());
      }
    };
    this.__preparedStmtOfDeleteAllFavoriteLists = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM favorite_list";
      }
    };
    this.__preparedStmtOfDeleteFavoriteBookWithStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM favorite_book WHERE favoriteListId = ? AND bookId = ? AND syncStatus = ?";
      }
    };
    this.__preparedStmtOfDeleteAllFavoriteBooks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM favorite_book";
      }
    };
  }

  // Used by both the insert and the update, whose first six parameters name the same columns in
  // the same order; title and createdAt may be null.
  private void bindSyncDownList(SupportSQLiteStatement stmt, FavoriteSyncDownList value) {
    stmt.bindLong(1, value.getClientId());
    stmt.bindLong(2, value.getServerId());
    stmt.bindLong(3, value.getAccountId());
    if (value.getTitle() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getTitle());
    }
    if (value.getCreatedAt() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getCreatedAt());
    }
    bindSyncStatus(stmt, 6, value.getListSyncStatus());
  }

  // Stores the converter's text, or NULL when the converter returns null.
  private void bindSyncStatus(SupportSQLiteStatement stmt, int index, SyncStatus status) {
    final String _tmp = __favoriteListConverter.syncStatusToString(status);
    if (_tmp == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, _tmp);
    }
  }

  @Override
  public long addFavoriteList(FavoriteSyncDownList list) {
    // Fails when called inside a coroutine-suspending Room transaction, which this blocking code
    // cannot join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // the new rowid, or -1 when OR IGNORE skipped the row
      long _result = __insertionAdapterOfFavoriteSyncDownListAsFavoriteList.insertAndReturnId(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long addFavoriteBook(FavoriteBook book) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row's rowid, not its composite key, or -1 when OR IGNORE skips the insert.
      long _result = __insertionAdapterOfFavoriteBook.insertAndReturnId(book);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFavoriteList(FavoriteSyncDownList list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows is ignored, so an update that matches no clientId does nothing
      // and reports no error.
      __updateAdapterOfFavoriteSyncDownListAsFavoriteList.handle(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFavoriteBook(FavoriteSyncBook book) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFavoriteSyncBookAsFavoriteBook.handle(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavoriteList(FavoriteList list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // the foreign key deletes the list's books as well
      __deletionAdapterOfFavoriteList.handle(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavoriteBook(FavoriteBook book) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by (favoriteListId, bookId) whatever the row's current status is;
      // deleteFavoriteBookIfUnchanged is the status-checked form.
      __deletionAdapterOfFavoriteBook.handle(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavoriteBookIfUnchanged(FavoriteBook book) {
    // Runs the interface's own method body inside one transaction; the transaction opened by
    // executeShared nests inside it, so nothing commits before the endTransaction below.
    __db.beginTransaction();
    try {
      FavoriteApiDao.DefaultImpls.deleteFavoriteBookIfUnchanged(FavoriteApiDao_Impl.this, book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllFavoriteLists() {
    // A null binder means the statement has no parameters to bind.
    executeShared(__preparedStmtOfDeleteAllFavoriteLists, null);
  }

  @Override
  public void deleteAllFavoriteBooks() {
    executeShared(__preparedStmtOfDeleteAllFavoriteBooks, null);
  }

  @Override
  public void deleteFavoriteBookWithStatus(int favoriteListId, int bookId, SyncStatus syncStatus) {
    // The binder runs before executeShared opens its transaction; the status goes through the same
    // converter used when rows are written.
    executeShared(__preparedStmtOfDeleteFavoriteBookWithStatus, _stmt -> {
      _stmt.bindLong(1, favoriteListId);
      _stmt.bindLong(2, bookId);
      bindSyncStatus(_stmt, 3, syncStatus);
    });
  }

  // Lets each caller of executeShared bind its own parameters onto the shared statement.
  private interface Binder {
    void bind(SupportSQLiteStatement stmt);
  }

  // acquire hands out the compiled statement for reuse, and the release in finally returns it even
  // when the execution throws; setTransactionSuccessful is skipped on failure, so the change is
  // rolled back.
  private void executeShared(SharedSQLiteStatement shared, Binder binder) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = shared.acquire();
    if (binder != null) {
      binder.bind(_stmt);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      shared.release(_stmt);
    }
  }

  @Override
  public List<FavoriteList> getAllFavoriteListsImmediate() {
    // Queries come from a small shared pool; releasing them in finally returns them for reuse even
    // when reading fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_list", 0);
    __db.assertNotSuspendingTransaction();
    try {
      return queryFavoriteLists(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public Flowable<List<FavoriteList>> getFavoriteListNeedsToSync() {
    // This one statement serves every re-query of the Flowable and goes back to the pool only in
    // finalize, when the callable is garbage-collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_list WHERE listSyncStatus NOT LIKE 'ALL_SYNCED'", 0);
    return createFlowable(new String[]{"favorite_list"}, new Callable<List<FavoriteList>>() {
      @Override
      public List<FavoriteList> call() {
        return queryFavoriteLists(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int getFavoriteListClientIdFromRowId(long rowId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT clientId FROM favorite_list WHERE rowid = ?", 1);
    _statement.bindLong(1, rowId);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, with no copy made and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // no row gives 0
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getFavoriteListServerIdFromClientId(int clientId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT serverId FROM favorite_list WHERE clientId = ?", 1);
    _statement.bindLong(1, clientId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // no row, or a list not yet on the server, gives null
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FavoriteBook> getFavoriteBooksImmediate(int favoriteListId) {
    // Returns an empty list when the list has no books; rows of every status are included.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_book WHERE favoriteListId = ?", 1);
    _statement.bindLong(1, favoriteListId);
    __db.assertNotSuspendingTransaction();
    try {
      return queryFavoriteBooks(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public Flowable<List<FavoriteBook>> getFavoriteBookNeedsToSync() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_book WHERE syncStatus NOT LIKE 'ALL_SYNCED'", 0);
    return createFlowable(new String[]{"favorite_book"}, new Callable<List<FavoriteBook>>() {
      @Override
      public List<FavoriteBook> call() {
        return queryFavoriteBooks(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Inherited from BaseFavoriteBookDao; it returns the list's books but leaves out rows whose
  // status is DELETED.
  @Override
  public List<FavoriteBook> getActiveFavoriteBooksImmediate(int favoriteListId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_book WHERE favoriteListId = ? AND syncStatus NOT LIKE 'DELETED'", 1);
    _statement.bindLong(1, favoriteListId);
    __db.assertNotSuspendingTransaction();
    try {
      return queryFavoriteBooks(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public List<Integer> getActiveFavoriteListsForBookImmediate(int bookId) {
    // Gives the ids of the lists that hold this book, leaving out DELETED rows; the null branch
    // below cannot occur, because favoriteListId is NOT NULL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT favoriteListId FROM favorite_book WHERE bookId = ? AND syncStatus NOT LIKE 'DELETED'", 1);
    _statement.bindLong(1, bookId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(_cursor.isNull(0) ? null : _cursor.getInt(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Column indexes are looked up by name once per query, so the column order of SELECT * does not
  // matter; a missing column throws.
  private List<FavoriteList> queryFavoriteLists(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfListSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "listSyncStatus");
      final int _cursorIndexOfCustomSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortOrder");
      final List<FavoriteList> _result = new ArrayList<FavoriteList>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _tmpServerId = _cursor.isNull(_cursorIndexOfServerId) ? null : _cursor.getInt(_cursorIndexOfServerId);
        final Integer _tmpAccountId = _cursor.isNull(_cursorIndexOfAccountId) ? null : _cursor.getInt(_cursorIndexOfAccountId);
        final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
        final String _tmpCreatedAt = _cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmp = _cursor.isNull(_cursorIndexOfListSyncStatus) ? null : _cursor.getString(_cursorIndexOfListSyncStatus);
        final SyncStatus _tmpListSyncStatus = __favoriteListConverter.stringToSyncStatus(_tmp);
        final Integer _tmpCustomSortOrder = _cursor.isNull(_cursorIndexOfCustomSortOrder) ? null : _cursor.getInt(_cursorIndexOfCustomSortOrder);
        // clientId is read without a null check because it is the non-null primary key.
        _result.add(new FavoriteList(_cursor.getInt(_cursorIndexOfClientId),_tmpServerId,_tmpAccountId,_tmpTitle,_tmpCreatedAt,_tmpListSyncStatus,_tmpCustomSortOrder));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  private List<FavoriteBook> queryFavoriteBooks(RoomSQLiteQuery _statement) {
    // Nullable sort orders become null rather than 0; the status text is converted back into a
    // SyncStatus.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFavoriteListId = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteListId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfCustomSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortOrder");
      final List<FavoriteBook> _result = new ArrayList<FavoriteBook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmp = _cursor.isNull(_cursorIndexOfSyncStatus) ? null : _cursor.getString(_cursorIndexOfSyncStatus);
        final SyncStatus _tmpSyncStatus = __favoriteListConverter.stringToSyncStatus(_tmp);
        final Integer _tmpCustomSortOrder = _cursor.isNull(_cursorIndexOfCustomSortOrder) ? null : _cursor.getInt(_cursorIndexOfCustomSortOrder);
        _result.add(new FavoriteBook(_cursor.getInt(_cursorIndexOfFavoriteListId),_cursor.getInt(_cursorIndexOfBookId),_tmpSyncStatus,_tmpCustomSortOrder));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * What androidx.room.rxjava3.RxRoom.createFlowable does (room-rxjava3 is not served here):
   * query once on subscription and again after every commit to one of the tables, on Room's
   * query executor; the latest pending query wins.
   */
  private <T> Flowable<T> createFlowable(final String[] tableNames, final Callable<T> callable) {
    // Subscription, unsubscription and every query run on Room's query executor, never on the
    // caller's thread.
    final Scheduler scheduler = Schedulers.from(__db.getQueryExecutor());
    final Maybe<T> maybe = Maybe.fromCallable(callable);
    // Each emitted value only signals that a query should run. LATEST keeps a single pending
    // signal while a query is running: three commits during one query produce one more query, not
    // three. concatMapMaybe runs the queries one at a time in order, and a query that returns null
    // emits nothing.
    return Flowable.<Object>create(emitter -> {
      // The tracker calls this after commits that touch any of the named tables; signals are
      // dropped once the subscriber has cancelled.
      final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          if (!emitter.isCancelled()) {
            emitter.onNext(tables);
          }
        }
      };
      // The observer is registered only while the subscription is live and is removed when it is
      // disposed, so the tracker holds no reference to a finished subscription.
      if (!emitter.isCancelled()) {
        __db.getInvalidationTracker().addObserver(observer);
        emitter.setDisposable(Disposable.fromAction(() -> __db.getInvalidationTracker().removeObserver(observer)));
      }
      if (!emitter.isCancelled()) {
        // This first signal runs the initial query as soon as a subscriber arrives, before any
        // table has changed.
        emitter.onNext(tableNames);
      }
    }, BackpressureStrategy.LATEST)
        .subscribeOn(scheduler)
        .unsubscribeOn(scheduler)
        .observeOn(scheduler)
        .concatMapMaybe(o -> maybe);
  }

  // Read by AppDatabase_Impl.getRequiredTypeConverters; this DAO creates its converter itself and
  // needs none supplied.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
