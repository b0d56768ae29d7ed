package com.priviza.rheinwerk_reader.navigation.roomsync.favorite

import com.priviza.rheinwerk_reader.mod.models.favorite.FavoriteResponse
import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.list.FavoriteListMapping
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBookLibraryConnector
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncDownList
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import javax.inject.Inject

class FavoriteSyncDown {

    @Inject
    lateinit var dataManager: DataManager
    @Inject
    lateinit var userService: UserService
    @Inject
    lateinit var favoriteDao: FavoriteApiDao

    /**
     * Injection must happen here because the default argument of observe reads dataManager.
     */
    init {
        App.getAppComponent().inject(this)
    }

    /**
     * The default token is read on each call, not once when the object is built.
     */
    fun observe(token: String = dataManager.getAccessToken()): Observable<Unit> {
        return userService
            .getUserFavorite(token)
            .flatMap { Single.fromCallable { updateDatabase(it ?: emptyList()) }.toObservable() }
    }

    private fun updateDatabase(favorites: List<FavoriteResponse>) {
        // retrieve all FavoriteLists that already exist inside the local database
        val localFavoritesSet: MutableSet<FavoriteList> =
            favoriteDao.getAllFavoriteListsImmediate().toMutableSet()
        // normalize and match by serverId, insert into local database or update if necessary
        // A matching local list is updated only if it is fully synced,
        //  otherwise the API list is added to the DB.
        for (favoriteServerList: FavoriteResponse in favorites) {
            // The mapped list has no clientId yet. It gets one from the matching local list or
            // from the insert.
            val favoriteList = FavoriteListMapping.mapToUI(favoriteServerList, null)
            // Popping a match leaves only local lists the server did not return. A repeated
            // serverId from the API finds no match and is inserted again.
            val existingLocalList = localFavoritesSet.popOrNull {
                it.serverId == favoriteList.serverId
            }
            if (existingLocalList != null) {
                favoriteList.clientId = existingLocalList.clientId
                // Lists with pending local changes keep their local data, but their books are
                // still reconciled below.
                if (existingLocalList.listSyncStatus == SyncStatus.ALL_SYNCED) {
                    favoriteDao.updateFavoriteList(favoriteList)
                }
            } else {
                val rowId = favoriteDao.addFavoriteList(favoriteList)
                favoriteList.clientId = favoriteDao.getFavoriteListClientIdFromRowId(rowId)
            }
            updateFavoriteEbookInDatabase(favoriteList, favoriteServerList)
        }
        // check all favo lists that we have locally, but not from the API.
        //  We will delete them, except local lists that were never synced up yet.
        // That way, the local state matches the one on the servers.
        for (list in localFavoritesSet) {
            // Only lists never uploaded are kept. A list that still needs sync but has a serverId
            // is deleted.
            if (list.listSyncStatus == SyncStatus.NEEDS_SYNC && list.serverId == null) {
                continue
            }
            val favoriteBooks = favoriteDao.getFavoriteBooksImmediate(list.clientId)
            for (favoriteBook: FavoriteBook in favoriteBooks) {
                // Clear the library flag of each book before its list is deleted.
                FavoriteBookLibraryConnector.removeIsFavorite(favoriteDao, favoriteBook)
            }
            favoriteDao.deleteFavoriteList(list)
        }
    }

    /**
     * Removes only the first match.
     */
    private fun MutableSet<FavoriteList>.popOrNull(selector: (FavoriteList) -> Boolean): FavoriteList? {
        val wantedItem = this.firstOrNull(selector)
        wantedItem?.also { this.remove(it) }
        return wantedItem
    }


    /**
     * Check and normalize the ebooks from the API response into the local database.
     * @param favoriteServerList The API representation of a FavoriteList
     * @param favoriteList The local representation of a FavoriteList mapped from the API
     */
    private fun updateFavoriteEbookInDatabase(
        favoriteList: FavoriteSyncDownList,
        favoriteServerList: FavoriteResponse?
    ) {
        // Matched ids are removed from this list, so what is left afterwards is server books
        // missing locally.
        val leftOverEbookIds = favoriteServerList?.items

        // Check all the local database ebooks of a list and check if we know that there ist
        //  an ebookId coming from the server.
        for (ebook: FavoriteBook in favoriteDao.getFavoriteBooksImmediate(favoriteList.clientId)) {
            if (leftOverEbookIds == null
                || false == leftOverEbookIds.remove(ebook.bookId)
            ) {
                // Books added locally and not yet uploaded are kept.
                if (ebook.syncStatus == SyncStatus.ALL_SYNCED
                    || ebook.syncStatus == SyncStatus.DELETED
                ) {
                    favoriteDao.deleteFavoriteBook(ebook)
                    FavoriteBookLibraryConnector.removeIsFavorite(favoriteDao, ebook)
                }
            } else {
                // The server already has this book, so a pending addition counts as synced. A
                // DELETED book stays pending.
                if (ebook.syncStatus == SyncStatus.NEEDS_SYNC) {
                    ebook.syncStatus = SyncStatus.ALL_SYNCED
                    favoriteDao.updateFavoriteBook(ebook.toFavoriteSync())
                }
            }
        }
        if (leftOverEbookIds == null) {
            return
        }

        //For all left over ebook id's from the API in our local list
        for (ebookId: Int in leftOverEbookIds) {
            //That have now been mapped to a DataBase object
            val ebook =
                FavoriteBook(favoriteList.clientId, ebookId, SyncStatus.ALL_SYNCED)
            //We add this ebook to the favoriteDao.
            favoriteDao.addFavoriteBook(ebook)
            //If the books are inside the local library already
            FavoriteBookLibraryConnector.addIsFavorite(ebook)
        }
    }
}
