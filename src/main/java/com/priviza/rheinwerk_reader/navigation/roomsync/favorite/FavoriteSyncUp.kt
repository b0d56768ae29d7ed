/*
 * Runs the favorite list and favorite book connector iterations from the injected
 * DatabaseConnectorManager and zips them, so each Unit is emitted only after both iterations have
 * emitted once more.
 */
package com.priviza.rheinwerk_reader.navigation.roomsync.favorite

import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.roomsync.DatabaseConnectorManager
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class FavoriteSyncUp {
    @Inject
    lateinit var databaseConnectorManager: DatabaseConnectorManager

    init {
        // The injection must run here, before observe() reads the lateinit manager; otherwise it
        // would throw.
        App.getAppComponent().inject(this)
    }

    /**
     * Syncs favorite lists and favorite books up.
     * Emits once both iterations have emitted.
     */
    fun observe(): Observable<Unit> {
        return databaseConnectorManager.getFavoriteListDatabaseConnector()
            .observeIteration()
            .zipWith(
                databaseConnectorManager.getFavoriteBookDatabaseConnector()
                    .observeIteration(),
                { _, _ -> }
            )
    }
}
