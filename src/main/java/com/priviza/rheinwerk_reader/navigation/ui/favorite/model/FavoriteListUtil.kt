/*
 * Takes the first favorite list as the default, or null when none exist.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.model

import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList

object FavoriteListUtil {
    fun List<FavoriteList>.getDefaultFavorites() = firstOrNull()
}
