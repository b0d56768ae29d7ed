/*
 * Room DAO through which the UI reads and edits favorite lists and their books, on top of the
 * blocking reads it inherits. Its LiveData reads skip rows marked DELETED, so rows kept only for
 * syncing never reach the screen. Its writes use partial entity classes, so each call changes only
 * the columns that class carries. The batch methods run their loops in one transaction, and
 * updateFavoriteBooksForState reads each pair with getFavoriteBookImmediate before it inserts,
 * updates or skips.
 */
package com.priviza.rheinwerk_reader.room.favorite

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.priviza.rheinwerk_reader.room.favorite.book.BaseFavoriteBookDao
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBookFavoriteList
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteSortBook
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteSyncBook
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSortList
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncUpList

/**
 * The UI's access to the favorites. Rows it deletes are only marked DELETED; the database
 * connectors send the changes to the server.
 */
@Dao
interface FavoriteUiDao : BaseFavoriteBookDao {
    /**
     * With IGNORE, a row whose key already exists is left unchanged and Room returns -1 instead of
     * a new row id.
     */
    @Insert(entity = FavoriteList::class, onConflict = OnConflictStrategy.IGNORE)
    fun addFavoriteList(favoriteList: FavoriteSyncUpList): Long

    @Insert(entity = FavoriteBook::class, onConflict = OnConflictStrategy.IGNORE)
    fun addFavoriteBook(favoriteBook: FavoriteSyncBook): Long

    /**
     * Room finds the row by the primary key in the partial object and writes only the columns that
     * class declares.
     */
    @Update(entity = FavoriteList::class)
    fun updateFavoriteList(favoriteList: FavoriteSyncUpList)

    @Update(entity = FavoriteList::class)
    fun updateFavoriteList(favoriteList: FavoriteSortList)

    @Update(entity = FavoriteBook::class)
    fun updateFavoriteBook(favoriteBook: FavoriteSortBook)

    @Update(entity = FavoriteBook::class)
    fun updateFavoriteBook(favoriteBook: FavoriteSyncBook)

    /**
     * One transaction for the whole list: every sort position is written or none is, and LiveData
     * queries on the table refresh after the commit rather than once per row.
     */
    @Transaction
    fun updateFavoriteListsForSort(favoriteLists: List<FavoriteSortList>) {
        favoriteLists.forEach { updateFavoriteList(it) }
    }

    /**
     * One requested state per list: NEEDS_SYNC (ticked) or DELETED (not ticked). Only a real
     * change is written, so a book already on the server is not sent again and no tombstone is
     * made for a pair that never existed.
     */
    @Transaction
    fun updateFavoriteBooksForState(favoriteBookList: List<FavoriteSyncBook>) {
        favoriteBookList.forEach { state ->
            // null when there is no row, although the declaration says otherwise
            val stored: FavoriteBook? = getFavoriteBookImmediate(state.favoriteListId, state.bookId)
            // Example: unticking a book whose stored row is ALL_SYNCED writes DELETED; unticking
            // one with no row, or one already DELETED, writes nothing.
            if (state.syncStatus == SyncStatus.DELETED) {
                if (stored != null && stored.syncStatus != SyncStatus.DELETED) updateFavoriteBook(state)
            } else if (stored == null) {
                addFavoriteBook(state)
            } else if (stored.syncStatus == SyncStatus.DELETED) {
                updateFavoriteBook(state)
            }
        }
    }

    @Transaction
    fun updateFavoriteBooksForSort(favoriteBookList: List<FavoriteSortBook>) {
        favoriteBookList.forEach { updateFavoriteBook(it) }
    }

    /**
     * Without wildcards, NOT LIKE acts as a case-insensitive inequality in SQLite. Lists sort by
     * customSortOrder ascending; DESC applies to clientID alone, so ties show the higher clientID
     * first.
     */
    @Query("SELECT * FROM favorite_list WHERE listSyncStatus NOT LIKE 'DELETED' ORDER BY customSortOrder, clientID DESC")
    fun getAllFavoriteListsOrdered(): LiveData<List<FavoriteList>>

    @Query("SELECT * FROM favorite_book WHERE favoriteListId = :favoriteListId AND syncStatus NOT LIKE 'DELETED'")
    fun getFavoriteBooks(favoriteListId: Int): LiveData<List<FavoriteBook>>

    @Query("SELECT * FROM favorite_book WHERE favoriteListId = :favoriteListId AND syncStatus NOT LIKE 'DELETED' ORDER BY customSortOrder")
    fun getFavoriteBooksCustomSorted(favoriteListId: Int): LiveData<List<FavoriteBook>>

    /**
     * The LEFT JOIN keeps every non-deleted list and sets bookId only where the book is active in
     * it, e.g. lists 1 and 2 with book 7 only in list 2 give (1, null) and (2, 7).
     */
    @Query("SELECT favorite_list.*, bookId FROM favorite_list LEFT JOIN (SELECT favoriteListId, bookId FROM favorite_book WHERE bookId = :bookId AND syncStatus NOT LIKE 'DELETED') ON favorite_list.clientId = favoriteListId WHERE favorite_list.listSyncStatus NOT LIKE 'DELETED' ORDER BY customSortOrder, clientID DESC")
    fun getFavoriteListsForBookCustomSorted(bookId: Int): LiveData<List<FavoriteBookFavoriteList>>

    @Query("SELECT * FROM favorite_book WHERE favoriteListId = :favoriteListId AND bookId = :bookId LIMIT 1")
    fun getFavoriteBookImmediate(favoriteListId: Int, bookId: Int): FavoriteBook
}
