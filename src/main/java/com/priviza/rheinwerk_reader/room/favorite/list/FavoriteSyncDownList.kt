/*
 * Carries a favorite list with serverId, accountId and createdAt all required, although the
 * FavoriteList entity allows them to be null. Only clientId can be reassigned after construction.
 * Equality and hashing cover all six fields.
 */
package com.priviza.rheinwerk_reader.room.favorite.list

import com.priviza.rheinwerk_reader.room.favorite.SyncStatus

data class FavoriteSyncDownList(
    var clientId: Int,
    val serverId: Int,
    val accountId: Int,
    val title: String,
    val createdAt: String,
    val listSyncStatus: SyncStatus
) {
    /**
     * Unlike FavoriteList, which compares clientId only, two instances are equal only when every
     * field matches, including title and sync status.
     */
    override fun equals(other: Any?): Boolean =
        (this === other)
            || ((other as? FavoriteSyncDownList)
            ?.let { dl ->
                dl.clientId == this.clientId
                    && dl.accountId == this.accountId
                    && dl.serverId == this.serverId
                    && dl.title == this.title
                    && dl.createdAt == this.createdAt
                    && dl.listSyncStatus == this.listSyncStatus
            } ?: false)

    override fun hashCode(): Int {
        // The fields are folded in a fixed order with multiplier 31, so objects that are equal
        // under equals always produce the same hash.
        var result = clientId
        result = 31 * result + serverId
        result = 31 * result + accountId
        result = 31 * result + title.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + listSyncStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "FavoriteSyncDownList(clientId=$clientId, serverId=$serverId, accountId=$accountId, title=$title, createdAt=$createdAt, listSyncStatus=$listSyncStatus)"
    }
}
