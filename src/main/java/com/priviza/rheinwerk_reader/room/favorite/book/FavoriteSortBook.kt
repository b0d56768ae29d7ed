/*
 * Carries a favorite book's list and book key plus its nullable custom sort order.
 */
package com.priviza.rheinwerk_reader.room.favorite.book

data class FavoriteSortBook(
    val favoriteListId: Int,
    val bookId: Int,
    var customSortOrder: Int?
)
