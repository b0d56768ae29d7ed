/*
 * Defines the reading-list sort options. Each option carries a view id and an analytics label, and
 * sorts ebooks its own way. fromId maps a clicked id back to its option.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.model

import androidx.annotation.IdRes
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook
import com.priviza.rheinwerk_reader.navigation.R
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LastReadTable

enum class ReadingListSortOrder(@IdRes val sortId: Int, val analyticLabel: String) {
    LAST_READ(R.id.favorites_sort_last_read, "Last read") {
        override fun sortBooks(list: List<Ebook>): List<Ebook> {
            // Puts the most recent LastReadTable value first. Books with equal values are ordered
            // by title.
            return list.sortedWith(
                compareByDescending<Ebook> { LastReadTable.getLastRead(it.id) }.thenBy { it.title }
            )
        }
    },
    TITLE(R.id.favorites_sort_title, "Title A-Z") {
        override fun sortBooks(list: List<Ebook>): List<Ebook> {
            return list.sortedBy { it.title }
        }
    },
    CUSTOM(R.id.favorites_sort_custom, "Custom") {
        override fun sortBooks(list: List<Ebook>): List<Ebook> {
            // Keeps the incoming order unchanged.
            return list
        }
    };

    abstract fun sortBooks(list: List<Ebook>): List<Ebook>

    companion object {
        // Returns null for an id that no option uses.
        fun fromId(@IdRes id: Int): ReadingListSortOrder? {
            for (order in values()) {
                if (order.sortId == id) {
                    return order
                }
            }

            return null
        }
    }
}
