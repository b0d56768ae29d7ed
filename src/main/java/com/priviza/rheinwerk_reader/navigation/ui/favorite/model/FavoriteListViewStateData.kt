/*
 * Bundles every favorite list, the list currently shown, and a LiveData of ebooks for the screen
 * to observe.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.model

import androidx.lifecycle.LiveData
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList

data class FavoriteListViewStateData(
    val favoriteLists: List<FavoriteList>,
    val currentFavoriteList: FavoriteList,
    val currentEbooks: LiveData<List<Ebook>>
)
