package com.priviza.rheinwerk_reader.navigation.roomsync

import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.book.FavoriteBookDatabaseConnector
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.list.FavoriteListDatabaseConnector
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Owns the two favorite connectors. They are made on first use, not in the constructor: their
 * injection needs this singleton.
 */
@Singleton
class DatabaseConnectorManager @Inject constructor() {
    @Volatile
    private var favoriteListDatabaseConnector: FavoriteListDatabaseConnector? = null
    @Volatile
    private var favoriteBookDatabaseConnector: FavoriteBookDatabaseConnector? = null

    @Synchronized
    fun startDatabaseConnectors() {
        getFavoriteListDatabaseConnector().start()
        getFavoriteBookDatabaseConnector().start()
    }

    @Synchronized
    fun closeDatabaseConnectors() {
        favoriteListDatabaseConnector?.stop()
        favoriteBookDatabaseConnector?.stop()
    }

    @Synchronized
    fun getFavoriteListDatabaseConnector(): FavoriteListDatabaseConnector =
        favoriteListDatabaseConnector ?: FavoriteListDatabaseConnector().also { favoriteListDatabaseConnector = it }

    @Synchronized
    fun getFavoriteBookDatabaseConnector(): FavoriteBookDatabaseConnector =
        favoriteBookDatabaseConnector ?: FavoriteBookDatabaseConnector().also { favoriteBookDatabaseConnector = it }

    /**
     * Books wait until their list is on the server; once the list connector has pushed lists,
     * their books can go too (the book rows themselves did not change).
     */
    fun onIterationFinished(connector: AbstractDatabaseConnector<*>) {
        if (connector === favoriteListDatabaseConnector) favoriteBookDatabaseConnector?.requery()
    }
}
