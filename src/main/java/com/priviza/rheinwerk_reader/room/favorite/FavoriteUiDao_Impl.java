/*
 * Maps favorite lists and favorite books between Java objects and the favorite_list and
 * favorite_book SQLite tables through Room. The constructor builds the insert and update adapters
 * once, and each write method binds one sync or sort object through them inside a transaction of
 * its own. The batch methods instead open one outer transaction and hand the list to the
 * interface's default bodies, passing this DAO so their writes land back here. Reads come either
 * as LiveData, which reruns its query whenever the invalidation tracker reports a change to the
 * named tables, or as blocking "Immediate" calls that return at once. One FavoriteListConverter
 * turns status values into text and back for every adapter and read, and every read except
 * getFavoriteBookImmediate drops rows whose status text matches 'DELETED'.
 */
package com.priviza.rheinwerk_reader.room.favorite;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook;
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBookFavoriteList;
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteSortBook;
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteSyncBook;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteListConverter;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSortList;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncUpList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteUiDao_Impl implements FavoriteUiDao {
  // Database that every adapter, transaction and query in this DAO runs against; the adapters
  // below capture it when they are built.
  private final RoomDatabase __db;

  // Inserts a list from its sync view, which writes only clientId, title and listSyncStatus; any
  // other column gets whatever default the table defines.
  private final EntityInsertionAdapter<FavoriteSyncUpList> __insertionAdapterOfFavoriteSyncUpListAsFavoriteList;

  private final EntityInsertionAdapter<FavoriteSyncBook> __insertionAdapterOfFavoriteSyncBookAsFavoriteBook;

  private final EntityDeletionOrUpdateAdapter<FavoriteSyncUpList> __updateAdapterOfFavoriteSyncUpListAsFavoriteList;

  // Update adapters come in pairs per table: the sort variants write only the sort order, and the
  // sync variants write only the title and status fields, so neither kind overwrites the other's
  // data.
  private final EntityDeletionOrUpdateAdapter<FavoriteSortList> __updateAdapterOfFavoriteSortListAsFavoriteList;

  private final EntityDeletionOrUpdateAdapter<FavoriteSortBook> __updateAdapterOfFavoriteSortBookAsFavoriteBook;

  private final EntityDeletionOrUpdateAdapter<FavoriteSyncBook> __updateAdapterOfFavoriteSyncBookAsFavoriteBook;

  // One converter instance shared by all adapters and by all the cursor reads below, so stored
  // status text and the values read back always go through the same mapping.
  private final FavoriteListConverter __favoriteListConverter = new FavoriteListConverter();

  public FavoriteUiDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteSyncUpListAsFavoriteList = new EntityInsertionAdapter<FavoriteSyncUpList>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a clientId of 0 into NULL, so a new list can pass 0 and let SQLite pick the
        // key when clientId is an integer primary key. For example, clientId 0 binds NULL and gets
        // a fresh id, while clientId 7 inserts 7. OR IGNORE skips the row without error when a
        // constraint rejects it, such as when 7 already exists.
        return "INSERT OR IGNORE INTO `favorite_list` (`clientId`,`title`,`listSyncStatus`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSyncUpList value) {
        // Bound as a long even when it is 0; the nullif in the SQL, not this code, is what maps 0
        // to NULL.
        stmt.bindLong(1, value.getClientId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        // syncStatusToString yields the text stored in the column. A null result is stored as NULL.
        final String _tmp = __favoriteListConverter.syncStatusToString(value.getListSyncStatus());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__insertionAdapterOfFavoriteSyncBookAsFavoriteBook = new EntityInsertionAdapter<FavoriteSyncBook>(__db) {
      @Override
      public String createQuery() {
        // No nullif here, so both ids are stored exactly as given. A pair that breaks a constraint
        // on the table is skipped silently rather than replacing the existing row.
        return "INSERT OR IGNORE INTO `favorite_book` (`favoriteListId`,`bookId`,`syncStatus`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSyncBook value) {
        stmt.bindLong(1, value.getFavoriteListId());
        stmt.bindLong(2, value.getBookId());
        final String _tmp = __favoriteListConverter.syncStatusToString(value.getSyncStatus());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__updateAdapterOfFavoriteSyncUpListAsFavoriteList = new EntityDeletionOrUpdateAdapter<FavoriteSyncUpList>(__db) {
      @Override
      public String createQuery() {
        // clientId appears in both SET and WHERE and is bound from the same getter, so the key is
        // rewritten to its own value. Only the row with that clientId changes. If no row matches,
        // nothing happens and no error is raised. A null title or status overwrites the stored
        // value with NULL.
        return "UPDATE OR ABORT `favorite_list` SET `clientId` = ?,`title` = ?,`listSyncStatus` = ? WHERE `clientId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSyncUpList value) {
        stmt.bindLong(1, value.getClientId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        final String _tmp = __favoriteListConverter.syncStatusToString(value.getListSyncStatus());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // Fourth parameter is the WHERE key, so it must stay the same clientId as parameter 1 for
        // the row to be found.
        stmt.bindLong(4, value.getClientId());
      }
    };
    this.__updateAdapterOfFavoriteSortListAsFavoriteList = new EntityDeletionOrUpdateAdapter<FavoriteSortList>(__db) {
      @Override
      public String createQuery() {
        // Touches only the sort order, so a reorder leaves the title and sync status of the list
        // untouched.
        return "UPDATE OR ABORT `favorite_list` SET `clientId` = ?,`customSortOrder` = ? WHERE `clientId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSortList value) {
        stmt.bindLong(1, value.getClientId());
        // A null sort order is stored as NULL. The ordered queries below then place that row
        // first, because SQLite sorts NULL before any number in ascending order.
        if (value.getCustomSortOrder() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCustomSortOrder());
        }
        stmt.bindLong(3, value.getClientId());
      }
    };
    this.__updateAdapterOfFavoriteSortBookAsFavoriteBook = new EntityDeletionOrUpdateAdapter<FavoriteSortBook>(__db) {
      @Override
      public String createQuery() {
        // favorite_book rows are addressed by the pair of favoriteListId and bookId. Parameters 4
        // and 5 repeat 1 and 2 so the key is written back unchanged.
        return "UPDATE OR ABORT `favorite_book` SET `favoriteListId` = ?,`bookId` = ?,`customSortOrder` = ? WHERE `favoriteListId` = ? AND `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSortBook value) {
        stmt.bindLong(1, value.getFavoriteListId());
        stmt.bindLong(2, value.getBookId());
        if (value.getCustomSortOrder() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCustomSortOrder());
        }
        stmt.bindLong(4, value.getFavoriteListId());
        stmt.bindLong(5, value.getBookId());
      }
    };
    // Counterpart of the sort update: rewrites only syncStatus for the given list and book pair,
    // leaving customSortOrder as stored.
    this.__updateAdapterOfFavoriteSyncBookAsFavoriteBook = new EntityDeletionOrUpdateAdapter<FavoriteSyncBook>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `favorite_book` SET `favoriteListId` = ?,`bookId` = ?,`syncStatus` = ? WHERE `favoriteListId` = ? AND `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSyncBook value) {
        stmt.bindLong(1, value.getFavoriteListId());
        stmt.bindLong(2, value.getBookId());
        final String _tmp = __favoriteListConverter.syncStatusToString(value.getSyncStatus());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getFavoriteListId());
        stmt.bindLong(5, value.getBookId());
      }
    };
  }

  // Returns the row id of the new list. Android's insert reports -1 when no row was added, which
  // here happens when OR IGNORE skipped a conflicting row, so callers must check for -1 before
  // using the id.
  @Override
  public long addFavoriteList(FavoriteSyncUpList list) {
    // Blocking writes are rejected when the calling context is inside a suspending Room
    // transaction, so this method must be called from plain blocking code.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFavoriteSyncUpListAsFavoriteList.insertAndReturnId(list);
      // Marking success before endTransaction is what commits. If the insert throws, this line is
      // skipped and the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long addFavoriteBook(FavoriteSyncBook book) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFavoriteSyncBookAsFavoriteBook.insertAndReturnId(book);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // handle returns the number of rows changed, but it is dropped, so updating a list that does not
  // exist returns normally with no effect.
  @Override
  public void updateFavoriteList(FavoriteSyncUpList list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFavoriteSyncUpListAsFavoriteList.handle(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overload chosen by argument type: the sort view updates only customSortOrder, while the sync
  // view above updates title and status.
  @Override
  public void updateFavoriteList(FavoriteSortList list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFavoriteSortListAsFavoriteList.handle(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Changes only the stored sort order of one book within one list; the pair's sync status is
  // kept.
  @Override
  public void updateFavoriteBook(FavoriteSortBook book) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFavoriteSortBookAsFavoriteBook.handle(book);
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

  // One outer transaction wraps the whole batch. Android SQLite nests the per-call transactions of
  // the single-row methods inside it, so all writes made through this DAO commit together or all
  // roll back if any of them throws. This method has no suspending-transaction check of its own.
  @Override
  public void updateFavoriteListsForSort(List<FavoriteSortList> items) {
    __db.beginTransaction();
    try {
      // Delegates to the interface's default body, passing this instance so every DAO call it
      // makes runs against these adapters and inside the transaction opened above.
      FavoriteUiDao.DefaultImpls.updateFavoriteListsForSort(FavoriteUiDao_Impl.this, items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same batching as the sort variant: the sync states of several books are written in one
  // transaction, so observers see one change instead of one per book.
  @Override
  public void updateFavoriteBooksForState(List<FavoriteSyncBook> bookStates) {
    __db.beginTransaction();
    try {
      FavoriteUiDao.DefaultImpls.updateFavoriteBooksForState(FavoriteUiDao_Impl.this, bookStates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFavoriteBooksForSort(List<FavoriteSortBook> items) {
    __db.beginTransaction();
    try {
      FavoriteUiDao.DefaultImpls.updateFavoriteBooksForSort(FavoriteUiDao_Impl.this, items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<FavoriteList>> getAllFavoriteListsOrdered() {
    // SQLite's LIKE ignores ASCII case, so 'deleted' is excluded as well. A NULL status makes NOT
    // LIKE yield NULL, so such rows are dropped too. Lists sort by customSortOrder ascending with
    // NULLs first, then by clientId descending. For example, (1, null), (2, 0) and (3, null) come
    // out as 3, 1, 2.
    final String _sql = "SELECT * FROM favorite_list WHERE listSyncStatus NOT LIKE 'DELETED' ORDER BY customSortOrder, clientID DESC";
    // Pooled statement with no arguments. It is kept for the life of the LiveData, because each
    // rerun of the query reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // LiveData recomputes this Callable when it is active and whenever favorite_list is
    // invalidated by a write. The false flag means the query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"favorite_list"}, false, new Callable<List<FavoriteList>>() {
      @Override
      public List<FavoriteList> call() throws Exception {
        // Reruns on every invalidation with the same bound statement and no cancellation signal,
        // and returns a fresh list each time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looks columns up by name, so the read throws if the table lacks any of these columns,
          // and the column order of SELECT * does not matter.
          final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfListSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "listSyncStatus");
          final int _cursorIndexOfCustomSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortOrder");
          final List<FavoriteList> _result = new ArrayList<FavoriteList>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteList _item;
            final int _tmpClientId;
            // clientId is read with no null check, so a NULL there would come back as 0.
            _tmpClientId = _cursor.getInt(_cursorIndexOfClientId);
            final Integer _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
            }
            final Integer _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final SyncStatus _tmpListSyncStatus;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfListSyncStatus)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfListSyncStatus);
            }
            // stringToSyncStatus maps the stored text, or null, back to a SyncStatus.
            _tmpListSyncStatus = __favoriteListConverter.stringToSyncStatus(_tmp);
            final Integer _tmpCustomSortOrder;
            if (_cursor.isNull(_cursorIndexOfCustomSortOrder)) {
              _tmpCustomSortOrder = null;
            } else {
              _tmpCustomSortOrder = _cursor.getInt(_cursorIndexOfCustomSortOrder);
            }
            _item = new FavoriteList(_tmpClientId,_tmpServerId,_tmpAccountId,_tmpTitle,_tmpCreatedAt,_tmpListSyncStatus,_tmpCustomSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement goes back to the pool only when the Callable is garbage-collected,
      // not after each query, since the LiveData may rerun it many times.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<FavoriteBook>> getFavoriteBooks(int favoriteListId) {
    // No ORDER BY, so SQL does not fix the order of the books. Callers that need a stable order
    // should use the custom-sorted variant.
    final String _sql = "SELECT * FROM favorite_book WHERE favoriteListId = ? AND syncStatus NOT LIKE 'DELETED'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // favoriteListId is bound once, when the LiveData is created. Each rerun queries the same
    // list, so a different list needs a new call.
    _statement.bindLong(_argIndex, favoriteListId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"favorite_book"}, false, new Callable<List<FavoriteBook>>() {
      @Override
      public List<FavoriteBook> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFavoriteListId = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteListId");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfCustomSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortOrder");
          final List<FavoriteBook> _result = new ArrayList<FavoriteBook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteBook _item;
            final int _tmpFavoriteListId;
            _tmpFavoriteListId = _cursor.getInt(_cursorIndexOfFavoriteListId);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final SyncStatus _tmpSyncStatus;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
            }
            _tmpSyncStatus = __favoriteListConverter.stringToSyncStatus(_tmp);
            final Integer _tmpCustomSortOrder;
            if (_cursor.isNull(_cursorIndexOfCustomSortOrder)) {
              _tmpCustomSortOrder = null;
            } else {
              _tmpCustomSortOrder = _cursor.getInt(_cursorIndexOfCustomSortOrder);
            }
            _item = new FavoriteBook(_tmpFavoriteListId,_tmpBookId,_tmpSyncStatus,_tmpCustomSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<FavoriteBook>> getFavoriteBooksCustomSorted(int favoriteListId) {
    // Ascending by customSortOrder, so books with no stored order come first. Books with equal
    // order come in no fixed order, because the query has no second sort key.
    final String _sql = "SELECT * FROM favorite_book WHERE favoriteListId = ? AND syncStatus NOT LIKE 'DELETED' ORDER BY customSortOrder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, favoriteListId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"favorite_book"}, false, new Callable<List<FavoriteBook>>() {
      @Override
      public List<FavoriteBook> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFavoriteListId = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteListId");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfCustomSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortOrder");
          final List<FavoriteBook> _result = new ArrayList<FavoriteBook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteBook _item;
            final int _tmpFavoriteListId;
            _tmpFavoriteListId = _cursor.getInt(_cursorIndexOfFavoriteListId);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final SyncStatus _tmpSyncStatus;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
            }
            _tmpSyncStatus = __favoriteListConverter.stringToSyncStatus(_tmp);
            final Integer _tmpCustomSortOrder;
            if (_cursor.isNull(_cursorIndexOfCustomSortOrder)) {
              _tmpCustomSortOrder = null;
            } else {
              _tmpCustomSortOrder = _cursor.getInt(_cursorIndexOfCustomSortOrder);
            }
            _item = new FavoriteBook(_tmpFavoriteListId,_tmpBookId,_tmpSyncStatus,_tmpCustomSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<FavoriteBookFavoriteList>> getFavoriteListsForBookCustomSorted(int bookId) {
    // Returns one row per list that is not deleted, whether or not it holds the book. The inner
    // query finds the book's active memberships, and the LEFT JOIN gives bookId when the list
    // holds the book and NULL otherwise. For example, if book 5 is active only in list 2, list 1
    // yields bookId NULL and list 2 yields bookId 5.
    final String _sql = "SELECT favorite_list.*, bookId FROM favorite_list LEFT JOIN (SELECT favoriteListId, bookId FROM favorite_book WHERE bookId = ? AND syncStatus NOT LIKE 'DELETED') ON favorite_list.clientId = favoriteListId WHERE favorite_list.listSyncStatus NOT LIKE 'DELETED' ORDER BY customSortOrder, clientID DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    // Watches both tables, because a change to either the lists or the memberships can change
    // which rows carry a bookId.
    return __db.getInvalidationTracker().createLiveData(new String[]{"favorite_list","favorite_book"}, false, new Callable<List<FavoriteBookFavoriteList>>() {
      @Override
      public List<FavoriteBookFavoriteList> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfListSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "listSyncStatus");
          final int _cursorIndexOfCustomSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortOrder");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
          final List<FavoriteBookFavoriteList> _result = new ArrayList<FavoriteBookFavoriteList>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteBookFavoriteList _item;
            final FavoriteList _tmpFavoriteList;
            // The FavoriteList is built unless every list column is NULL. Rows come from
            // favorite_list as the left side, so in practice each row carries a list, and the null
            // branch is reached only if all seven columns are NULL.
            if (! (_cursor.isNull(_cursorIndexOfClientId) && _cursor.isNull(_cursorIndexOfServerId) && _cursor.isNull(_cursorIndexOfAccountId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfListSyncStatus) && _cursor.isNull(_cursorIndexOfCustomSortOrder))) {
              final int _tmpClientId;
              _tmpClientId = _cursor.getInt(_cursorIndexOfClientId);
              final Integer _tmpServerId;
              if (_cursor.isNull(_cursorIndexOfServerId)) {
                _tmpServerId = null;
              } else {
                _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
              }
              final Integer _tmpAccountId;
              if (_cursor.isNull(_cursorIndexOfAccountId)) {
                _tmpAccountId = null;
              } else {
                _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
              }
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpCreatedAt;
              if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                _tmpCreatedAt = null;
              } else {
                _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
              }
              final SyncStatus _tmpListSyncStatus;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfListSyncStatus)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfListSyncStatus);
              }
              _tmpListSyncStatus = __favoriteListConverter.stringToSyncStatus(_tmp);
              final Integer _tmpCustomSortOrder;
              if (_cursor.isNull(_cursorIndexOfCustomSortOrder)) {
                _tmpCustomSortOrder = null;
              } else {
                _tmpCustomSortOrder = _cursor.getInt(_cursorIndexOfCustomSortOrder);
              }
              _tmpFavoriteList = new FavoriteList(_tmpClientId,_tmpServerId,_tmpAccountId,_tmpTitle,_tmpCreatedAt,_tmpListSyncStatus,_tmpCustomSortOrder);
            }  else  {
              _tmpFavoriteList = null;
            }
            // Taken from the joined membership, not from favorite_list. NULL here means the book
            // is not an active member of this list.
            final Integer _tmpBookId;
            if (_cursor.isNull(_cursorIndexOfBookId)) {
              _tmpBookId = null;
            } else {
              _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            }
            _item = new FavoriteBookFavoriteList(_tmpFavoriteList,_tmpBookId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public FavoriteBook getFavoriteBookImmediate(int favoriteListId, int bookId) {
    // Unlike the other reads, this one keeps rows of any status, including DELETED, so callers see
    // a pair that was removed but is still stored. LIMIT 1 returns at most one row even if the
    // pair were stored twice.
    final String _sql = "SELECT * FROM favorite_book WHERE favoriteListId = ? AND bookId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, favoriteListId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bookId);
    // Runs on the caller's thread and blocks until the read is done, so it must not be called from
    // the main thread or from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFavoriteListId = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteListId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfCustomSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortOrder");
      final FavoriteBook _result;
      // An empty result leaves _result null, so callers get null when no row exists for the pair.
      if(_cursor.moveToFirst()) {
        final int _tmpFavoriteListId;
        _tmpFavoriteListId = _cursor.getInt(_cursorIndexOfFavoriteListId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final SyncStatus _tmpSyncStatus;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
        }
        _tmpSyncStatus = __favoriteListConverter.stringToSyncStatus(_tmp);
        final Integer _tmpCustomSortOrder;
        if (_cursor.isNull(_cursorIndexOfCustomSortOrder)) {
          _tmpCustomSortOrder = null;
        } else {
          _tmpCustomSortOrder = _cursor.getInt(_cursorIndexOfCustomSortOrder);
        }
        _result = new FavoriteBook(_tmpFavoriteListId,_tmpBookId,_tmpSyncStatus,_tmpCustomSortOrder);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after closing the cursor, because this statement serves exactly one
      // blocking read, unlike the LiveData queries that keep theirs.
      _statement.release();
    }
  }

  // Same filter as getFavoriteBooks, but runs once and returns a plain list, for code that needs
  // the current memberships without observing them.
  @Override
  public List<FavoriteBook> getActiveFavoriteBooksImmediate(int favoriteListId) {
    final String _sql = "SELECT * FROM favorite_book WHERE favoriteListId = ? AND syncStatus NOT LIKE 'DELETED'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, favoriteListId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFavoriteListId = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteListId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfCustomSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortOrder");
      final List<FavoriteBook> _result = new ArrayList<FavoriteBook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteBook _item;
        final int _tmpFavoriteListId;
        _tmpFavoriteListId = _cursor.getInt(_cursorIndexOfFavoriteListId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final SyncStatus _tmpSyncStatus;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
        }
        _tmpSyncStatus = __favoriteListConverter.stringToSyncStatus(_tmp);
        final Integer _tmpCustomSortOrder;
        if (_cursor.isNull(_cursorIndexOfCustomSortOrder)) {
          _tmpCustomSortOrder = null;
        } else {
          _tmpCustomSortOrder = _cursor.getInt(_cursorIndexOfCustomSortOrder);
        }
        _item = new FavoriteBook(_tmpFavoriteListId,_tmpBookId,_tmpSyncStatus,_tmpCustomSortOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getActiveFavoriteListsForBookImmediate(int bookId) {
    // Lists the ids of every list in which the book is still active. Rows whose status matches
    // 'DELETED', or is NULL, are left out.
    final String _sql = "SELECT favoriteListId FROM favorite_book WHERE bookId = ? AND syncStatus NOT LIKE 'DELETED'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // Only one column is selected, so it is read by position 0. A NULL favoriteListId would
        // add a null entry rather than a 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The converter is created inside this DAO rather than supplied from outside, so Room is given
  // no converter types to provide.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
