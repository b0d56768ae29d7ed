/*
 * Sealed set of search screen states: a list of ebooks or a wrapped single-ebook state.
 */
package com.priviza.rheinwerk_reader.navigation.ui.search

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookViewState

sealed class SearchViewState {
    data class Data(val ebooks: List<Ebook>) : SearchViewState()
    data class WrappedEbookState(val ebookViewState: EbookViewState) : SearchViewState()
}
