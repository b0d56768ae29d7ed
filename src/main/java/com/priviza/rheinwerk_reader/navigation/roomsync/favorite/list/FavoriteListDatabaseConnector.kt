/*
 * Pushes locally changed favorite lists to the server, much as the book connector does for
 * entries. The DAO supplies the lists that need sync, and processList chooses create, update or
 * delete depending on whether a list already has a serverId. A deleted list without a serverId is
 * removed only locally. NEEDS_SYNC and DELETED lists end with completedItem(), either immediately
 * or from the API manager's callback.
 */
package com.priviza.rheinwerk_reader.navigation.roomsync.favorite.list

import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.datamanager.FavoriteListApiManager
import com.priviza.rheinwerk_reader.navigation.roomsync.AbstractDatabaseConnector
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import io.reactivex.rxjava3.core.Flowable
import javax.inject.Inject
import timber.log.Timber

class FavoriteListDatabaseConnector : AbstractDatabaseConnector<FavoriteList>() {
    @Inject
    lateinit var favoriteListApiManager: FavoriteListApiManager

    @Inject
    lateinit var favoriteDao: FavoriteApiDao

    /**
     * Injection in the constructor fills the lateinit fields before any override is called.
     */
    init {
        App.getAppComponent().inject(this)
    }

    /**
     * Pairs each emitted batch of lists with triggeredValue unchanged.
     */
    override fun getDatabaseFlowable(triggeredValue: Int): Flowable<Pair<Int, List<FavoriteList>>> =
        favoriteDao.getFavoriteListNeedsToSync().map { Pair(triggeredValue, it) }

    override fun processList(newList: List<FavoriteList>) {
        // Lists are handled last to first through a reversed view of newList.
        newList.asReversed().forEach { list ->
            when (list.listSyncStatus) {
                SyncStatus.NEEDS_SYNC -> {
                    // Without a serverId the list is sent as a new list; with one, it is sent as
                    // an update to the existing server entry.
                    if (list.serverId == null) {
                        createFavoriteListApi(list)
                    } else {
                        updateFavoriteListApi(list)
                    }
                }
                SyncStatus.DELETED -> {
                    // Without a serverId there is nothing to delete on the server, so only the
                    // local row is removed.
                    if (list.serverId == null) {
                        deleteFavoriteListLocally(list)
                    } else {
                        deleteFavoriteListApi(list)
                    }
                }
                else -> Timber.e(
                    "Unknown sync status ${list.listSyncStatus} for favorite list with id ${list.serverId}"
                )
            }
        }
    }

    private fun createFavoriteListApi(list: FavoriteList) {
        favoriteListApiManager.addListOfFavoriteList(list) {
            completedItem()
        }
    }

    private fun updateFavoriteListApi(list: FavoriteList) {
        favoriteListApiManager.updateFavoriteList(list) {
            completedItem()
        }
    }

    private fun deleteFavoriteListApi(list: FavoriteList) {
        favoriteListApiManager.deleteFavoriteList(list) {
            completedItem()
        }
    }

    /**
     * completedItem() follows the DAO delete directly, since no server call has to be waited on.
     */
    private fun deleteFavoriteListLocally(list: FavoriteList) {
        favoriteDao.deleteFavoriteList(list)
        completedItem()
    }
}
