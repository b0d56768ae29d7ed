/*
 * Carries the FavoriteList chosen in the dropdown over the EventBus.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.select

import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList

data class FavoriteSelectEvent(
    val selectedFavorite: FavoriteList
)
