/*
 * Holds only a list's clientId, title and sync status, with no server or account id. clientId
 * defaults to 0 and title to an empty string, but listSyncStatus must always be passed.
 */
package com.priviza.rheinwerk_reader.room.favorite.list

import com.priviza.rheinwerk_reader.room.favorite.SyncStatus

data class FavoriteSyncUpList(
    val clientId: Int = 0,
    val title: String = "",
    val listSyncStatus: SyncStatus
) {
    /**
     * Two instances are equal only when clientId, title and listSyncStatus all match.
     */
    override fun equals(other: Any?): Boolean =
        (this === other)
            || ((other as? FavoriteSyncUpList)
            ?.let { dl ->
                dl.clientId == this.clientId
                    && dl.title == this.title
                    && dl.listSyncStatus == this.listSyncStatus
            } ?: false)

    /**
     * Folds the same three fields that equals compares, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = clientId
        result = 31 * result + title.hashCode()
        result = 31 * result + listSyncStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "FavoriteSyncUpList(clientId=$clientId, title=$title, listSyncStatus=$listSyncStatus)"
    }
}
