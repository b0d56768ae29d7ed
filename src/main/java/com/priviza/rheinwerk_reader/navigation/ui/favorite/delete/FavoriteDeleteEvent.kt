/*
 * Carries the favorite list that a delete action refers to.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.delete

import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList

data class FavoriteDeleteEvent(val favoriteList: FavoriteList)
