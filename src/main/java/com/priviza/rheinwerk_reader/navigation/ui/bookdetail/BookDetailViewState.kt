/*
 * Closed set of states the book detail screen reacts to, some bare signals and some carrying an
 * ebook.
 */
package com.priviza.rheinwerk_reader.navigation.ui.bookdetail

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook

sealed class BookDetailViewState {

    data class SetCurrentBook(
        val ebook: Ebook
    ) : BookDetailViewState()

    object Offline : BookDetailViewState()
    object MaximumDownloadsReached : BookDetailViewState()

    /**
     * Both fields are private, so observers can match and compare this state but cannot read its
     * ebook or position.
     */
    data class Interrupted(
        private val ebook: Ebook,
        private val position: Int
    ) : BookDetailViewState()

    data class UpdateDetailUIAfterDelete(
            val ebook: Ebook
    ) : BookDetailViewState()

    data class UpdateDownloadProgress(
        val ebook: Ebook
    ) : BookDetailViewState()

}
