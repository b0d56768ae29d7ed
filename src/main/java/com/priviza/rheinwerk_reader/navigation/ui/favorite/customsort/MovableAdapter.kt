package com.priviza.rheinwerk_reader.navigation.ui.favorite.customsort

/**
 * An adapter whose rows can be moved by drag and drop.
 */
interface MovableAdapter {
    fun onRowMoved(fromPosition: Int, toPosition: Int)
}
