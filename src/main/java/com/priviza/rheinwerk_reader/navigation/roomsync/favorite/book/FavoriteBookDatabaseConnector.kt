/*
 * Pushes locally changed favorite-book entries to the server. The DAO's flowable of entries that
 * need sync feeds processList. For each entry, processList looks up the parent list's server id
 * and then sends an add or delete through FavoriteListApiManager, or deletes the row locally when
 * no server id exists. NEEDS_SYNC and DELETED entries end with completedItem(), either directly or
 * from the API manager's callback.
 */
package com.priviza.rheinwerk_reader.navigation.roomsync.favorite.book

import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.datamanager.FavoriteListApiManager
import com.priviza.rheinwerk_reader.navigation.roomsync.AbstractDatabaseConnector
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook
import io.reactivex.rxjava3.core.Flowable
import javax.inject.Inject
import timber.log.Timber

class FavoriteBookDatabaseConnector : AbstractDatabaseConnector<FavoriteBook>() {
    @Inject
    lateinit var favoriteListApiManager: FavoriteListApiManager

    @Inject
    lateinit var favoriteDao: FavoriteApiDao

    /**
     * Injection runs in the constructor, so both lateinit fields are set before
     * getDatabaseFlowable or processList can use them.
     */
    init {
        App.getAppComponent().inject(this)
    }

    /**
     * Each list the DAO emits is paired with triggeredValue as given, e.g. trigger 3 and two books
     * become (3, [a, b]).
     */
    override fun getDatabaseFlowable(triggeredValue: Int): Flowable<Pair<Int, List<FavoriteBook>>> =
        favoriteDao.getFavoriteBookNeedsToSync().map { Pair(triggeredValue, it) }

    override fun processList(newList: List<FavoriteBook>) {
        // asReversed walks a view of the list from last to first without copying it, so [a, b, c]
        // is handled as c, b, a.
        newList.asReversed().forEach { book ->
            when (book.syncStatus) {
                SyncStatus.NEEDS_SYNC -> {
                    val favoriteListServerId = getFavoriteListServerId(book)
                    // With no server id for the parent list, the book is not sent and is only
                    // counted as completed, so it stays marked NEEDS_SYNC in the database.
                    if (favoriteListServerId == null) {
                        completedItem()
                    } else {
                        updateFavoriteBookApi(book, favoriteListServerId)
                    }
                }
                SyncStatus.DELETED -> {
                    val favoriteListServerId = getFavoriteListServerId(book)
                    // Without a server id for the list there is nothing to remove remotely, so the
                    // row is deleted only from the local database.
                    if (favoriteListServerId == null) {
                        deleteFavoriteBookLocally(book)
                    } else {
                        deleteFavoriteBookApi(book, favoriteListServerId)
                    }
                }
                else -> Timber.e(
                    "Unknown sync status ${book.syncStatus} for favorite list with ids ${book.favoriteListId} & ${book.bookId}"
                )
            }
        }
    }

    /**
     * Resolves the server id from the book's client-side favoriteListId; null means that list has
     * no server id.
     */
    private fun getFavoriteListServerId(book: FavoriteBook) =
        favoriteDao.getFavoriteListServerIdFromClientId(book.favoriteListId)

    private fun updateFavoriteBookApi(book: FavoriteBook, serverId: Int) {
        // completedItem() runs inside the callback, so the item counts as done only when the
        // manager invokes it.
        favoriteListApiManager.addEbookToFavoriteList(book, serverId) {
            completedItem()
        }
    }

    private fun deleteFavoriteBookApi(book: FavoriteBook, serverId: Int) {
        favoriteListApiManager.deleteEbookOfFavoriteList(book, serverId) {
            completedItem()
        }
    }

    private fun deleteFavoriteBookLocally(book: FavoriteBook) {
        favoriteDao.deleteFavoriteBook(book)
        completedItem()
    }
}
