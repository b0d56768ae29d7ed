/*
 * Sealed set of library screen states: a loaded ebook list, an error carrying a status code, a
 * forwarded single-ebook state, or the list of expired subscriptions.
 */
package com.priviza.rheinwerk_reader.navigation.ui.library

import com.priviza.rheinwerk_reader.mod.models.Subscription
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookViewState

sealed class LibraryViewState {
    data class Data(val ebooks: List<Ebook>) : LibraryViewState()

    data class Error(val statusCode: Int) : LibraryViewState()
    data class WrappedEbookState(val ebookViewState: EbookViewState) : LibraryViewState()
    data class SubscriptionExpired(val listExpired: List<Subscription>) : LibraryViewState()
}
