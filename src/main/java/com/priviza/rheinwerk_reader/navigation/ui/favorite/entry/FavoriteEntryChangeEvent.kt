/*
 * Data class wrapping one ebook as an event payload.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.entry

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook

data class FavoriteEntryChangeEvent(
    val ebook: Ebook
)
