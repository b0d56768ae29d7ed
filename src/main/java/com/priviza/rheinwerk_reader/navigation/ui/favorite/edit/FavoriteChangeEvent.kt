/*
 * Data class wrapping one favorite list as an event payload.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.edit

import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList

data class FavoriteChangeEvent(
    val favoriteList: FavoriteList
)
