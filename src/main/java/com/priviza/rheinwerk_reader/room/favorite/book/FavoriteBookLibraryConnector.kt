/*
 * Keeps the library table's favorite flag for each ebook in step with favorite-list membership.
 * Adding a book sets the flag. Removing a book clears it only when shouldKeepFavoriteStatus finds
 * no other active list holding that book. Removing a whole list goes through its active books on
 * the computation scheduler, and the caller does not wait for it to finish.
 */
package com.priviza.rheinwerk_reader.room.favorite.book

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

object FavoriteBookLibraryConnector {
    fun addIsFavorite(book: FavoriteBook) {
        book.bookId.handleIsFavorite(true)
    }
    
    fun removeIsFavorite(favoriteDao: BaseFavoriteBookDao, book: FavoriteBook) {
        if (favoriteDao.shouldKeepFavoriteStatus(book.bookId, book.favoriteListId)) return
        book.bookId.handleIsFavorite(false)
    }
    
    fun handleIsFavorite(ebook: Ebook) = ebook.id.handleIsFavorite(ebook.isFavoriten)
    
    internal fun Int.handleIsFavorite(isFavorite: Boolean) {
        LibraryTable.updateEbookFavorite(this, isFavorite)
    }
    
    /**
     * Each book is checked against the other lists one by one inside the emitter, so the DAO's
     * immediate queries run off the calling thread.
     */
    fun removeIsFavorite(favoriteDao: BaseFavoriteBookDao, favoriteList: FavoriteList) {
        Flowable.create<Unit>({ emitter ->
            favoriteDao.getActiveFavoriteBooksImmediate(favoriteList.clientId).forEach { book ->
                if (favoriteDao.shouldKeepFavoriteStatus(book.bookId, favoriteList.clientId)) return@forEach
                book.bookId.handleIsFavorite(false)
            }
            emitter.onComplete()
        }, BackpressureStrategy.DROP)
            .subscribeOn(Schedulers.computation())
            .subscribe()
    }
    
    // True if the book is still in an active favorite list other than the given one.
    internal fun BaseFavoriteBookDao.shouldKeepFavoriteStatus(bookId: Int, favoriteListId: Int): Boolean {
        val activeFavoriteListIds = getActiveFavoriteListsForBookImmediate(bookId)
        // Excludes the list being left. Active lists [3, 7] when leaving 3 give 2 > 1, so the flag
        // is kept. Lists [3] when leaving 3 give 1 > 1, so it is cleared. Lists [7] when leaving 3
        // give 1 > 0, so it is kept.
        return activeFavoriteListIds.size > if (activeFavoriteListIds.contains(favoriteListId)) 1 else 0
    }
}
