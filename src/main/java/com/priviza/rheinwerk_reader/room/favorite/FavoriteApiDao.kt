/*
 * Room DAO that the sync code uses for favorite lists and books; it also inherits the active-book
 * queries of BaseFavoriteBookDao. The two NeedsToSync Flowables emit every row whose status is not
 * ALL_SYNCED and emit again after each change to their table; the sync code then writes the
 * server's answer back through the insert, update and delete methods. The Immediate queries return
 * plain lists and block the calling thread.
 */
package com.priviza.rheinwerk_reader.room.favorite

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.priviza.rheinwerk_reader.room.favorite.book.BaseFavoriteBookDao
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteSyncBook
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncDownList
import io.reactivex.rxjava3.core.Flowable

/**
 * The sync code's access to the favorites (off the main thread): the rows still to be sent, and
 * the writes that follow the server.
 */
@Dao
interface FavoriteApiDao : BaseFavoriteBookDao {
    @Query("SELECT * FROM favorite_list")
    fun getAllFavoriteListsImmediate(): List<FavoriteList>

    /**
     * NOT LIKE with no wildcard works as an ASCII case-insensitive inequality, so every status
     * except ALL_SYNCED is returned.
     */
    @Query("SELECT * FROM favorite_list WHERE listSyncStatus NOT LIKE 'ALL_SYNCED'")
    fun getFavoriteListNeedsToSync(): Flowable<List<FavoriteList>>

    /**
     * Turns the rowid returned by addFavoriteList into a clientId; the two are equal because
     * clientId is the table's INTEGER PRIMARY KEY.
     */
    @Query("SELECT clientId FROM favorite_list WHERE rowid = :rowId")
    fun getFavoriteListClientIdFromRowId(rowId: Long): Int

    /**
     * Null when the list row has no serverId or when no row has this clientId.
     */
    @Query("SELECT serverId FROM favorite_list WHERE clientId = :clientId")
    fun getFavoriteListServerIdFromClientId(clientId: Int): Int?

    @Insert(entity = FavoriteList::class, onConflict = OnConflictStrategy.IGNORE)
    fun addFavoriteList(favoriteList: FavoriteSyncDownList): Long

    /**
     * Finds the row by clientId and overwrites the server-side columns; customSortOrder keeps its
     * stored value.
     */
    @Update(entity = FavoriteList::class)
    fun updateFavoriteList(favoriteList: FavoriteSyncDownList)

    @Delete
    fun deleteFavoriteList(favoriteList: FavoriteList)

    @Query("DELETE FROM favorite_list")
    fun deleteAllFavoriteLists()

    @Query("SELECT * FROM favorite_book WHERE favoriteListId = :favoriteListId")
    fun getFavoriteBooksImmediate(favoriteListId: Int): List<FavoriteBook>

    @Query("SELECT * FROM favorite_book WHERE syncStatus NOT LIKE 'ALL_SYNCED'")
    fun getFavoriteBookNeedsToSync(): Flowable<List<FavoriteBook>>

    /**
     * Returns the new rowid, or -1 when the (list, book) pair already exists and the insert is
     * skipped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addFavoriteBook(favoriteBook: FavoriteBook): Long

    @Update(entity = FavoriteBook::class)
    fun updateFavoriteBook(favoriteBook: FavoriteSyncBook)

    @Delete
    fun deleteFavoriteBook(favoriteBook: FavoriteBook)

    /** Keeps the row if its status changed since the request was made (e.g. the book was re-ticked). */
    @Transaction
    fun deleteFavoriteBookIfUnchanged(favoriteBook: FavoriteBook) {
        // The delete matches on list, book and status together, so a row whose status has changed
        // matches nothing and stays.
        deleteFavoriteBookWithStatus(favoriteBook.favoriteListId, favoriteBook.bookId, favoriteBook.syncStatus)
    }

    @Query("DELETE FROM favorite_book WHERE favoriteListId = :favoriteListId AND bookId = :bookId AND syncStatus = :syncStatus")
    fun deleteFavoriteBookWithStatus(favoriteListId: Int, bookId: Int, syncStatus: SyncStatus)

    @Query("DELETE FROM favorite_book")
    fun deleteAllFavoriteBooks()
}
