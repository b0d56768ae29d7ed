/*
 * A query result holding an embedded favorite list plus a nullable bookId column, so a list can
 * come back with no book.
 */
package com.priviza.rheinwerk_reader.room.favorite.book

import androidx.room.ColumnInfo
import androidx.room.Embedded
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList

data class FavoriteBookFavoriteList(
    @Embedded val favoriteList: FavoriteList,
    @ColumnInfo(name = "bookId") val favoriteBookId: Int?
)
