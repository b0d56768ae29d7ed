/*
 * Hands reading-list changes and reading-list book changes to executor objects. Each call builds a
 * fresh FavoriteListApiExecutor or FavoriteApiExecutor around its arguments, immediately invokes
 * one operation on it, and returns whatever that operation returns. No state is kept between
 * calls, so callers order dependent requests themselves through onComplete.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager

import com.priviza.rheinwerk_reader.navigation.favoriteservice.FavoriteApiExecutor
import com.priviza.rheinwerk_reader.navigation.favoriteservice.FavoriteListApiExecutor
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import javax.inject.Inject

/**
 * Starts one server request per call for the database connectors; onComplete runs once when it
 * ends, on success or failure.
 */
class FavoriteListApiManager @Inject constructor() {

    fun addListOfFavoriteList(list: FavoriteList, onComplete: () -> Unit) =
        FavoriteListApiExecutor(list, onComplete).addFavoriteList()

    fun updateFavoriteList(list: FavoriteList, onComplete: () -> Unit) =
        FavoriteListApiExecutor(list, onComplete).updateFavoriteList()

    fun deleteFavoriteList(list: FavoriteList, onComplete: () -> Unit) =
        FavoriteListApiExecutor(list, onComplete).deleteFavoriteList()

    /**
     * Here the list is named by its server id, while the list methods above take the whole
     * FavoriteList.
     */
    fun addEbookToFavoriteList(book: FavoriteBook, favoriteListServerId: Int, onComplete: () -> Unit) =
        FavoriteApiExecutor(book, favoriteListServerId, onComplete).addFavorite()

    fun deleteEbookOfFavoriteList(book: FavoriteBook, favoriteListServerId: Int, onComplete: () -> Unit) =
        FavoriteApiExecutor(book, favoriteListServerId, onComplete).deleteFavorite()
}
