package com.priviza.rheinwerk_reader.navigation.roomsync.favorite.list

import com.priviza.rheinwerk_reader.mod.models.favorite.FavoriteResponse
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncDownList

object FavoriteListMapping {
    /**
     * The server's state of a list, kept under the local list's clientId (0 for a new row, which
     * the insert then generates). It is ALL_SYNCED, so the list connector leaves it alone.
     */
    fun mapToUI(response: FavoriteResponse, favoriteList: FavoriteList?): FavoriteSyncDownList =
        FavoriteSyncDownList(
            clientId = favoriteList?.clientId ?: 0,
            serverId = response.id ?: favoriteList?.serverId ?: 0,
            accountId = response.accountId ?: favoriteList?.accountId ?: 0,
            title = response.title ?: favoriteList?.title ?: "",
            createdAt = response.createdAt ?: favoriteList?.createdAt ?: "",
            listSyncStatus = SyncStatus.ALL_SYNCED
        )

    /**
     * Request body to create or rename a list. It carries no books: the book connector sends
     * them one by one.
     */
    fun mapToApi(favoriteList: FavoriteList): FavoriteResponse =
        FavoriteResponse(
            id = favoriteList.serverId,
            accountId = favoriteList.accountId,
            title = favoriteList.title
        )
}
