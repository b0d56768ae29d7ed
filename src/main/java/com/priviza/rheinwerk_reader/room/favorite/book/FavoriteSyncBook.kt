/*
 * Carries a favorite book's list and book key and its sync status, as built by
 * FavoriteBook.toFavoriteSync.
 */
package com.priviza.rheinwerk_reader.room.favorite.book

import com.priviza.rheinwerk_reader.room.favorite.SyncStatus

data class FavoriteSyncBook(
    val favoriteListId: Int,
    val bookId: Int,
    var syncStatus: SyncStatus
)
