package com.priviza.rheinwerk_reader.room.favorite.book

import androidx.room.Query

/**
 * Blocking reads shared by FavoriteUiDao and FavoriteApiDao; FavoriteBookLibraryConnector uses
 * them to keep the library's favourite flag in line.
 */
interface BaseFavoriteBookDao {
    @Query("SELECT * FROM favorite_book WHERE favoriteListId = :favoriteListId AND syncStatus NOT LIKE 'DELETED'")
    fun getActiveFavoriteBooksImmediate(favoriteListId: Int): List<FavoriteBook>

    @Query("SELECT favoriteListId FROM favorite_book WHERE bookId = :bookId AND syncStatus NOT LIKE 'DELETED'")
    fun getActiveFavoriteListsForBookImmediate(bookId: Int): List<Int>
}
