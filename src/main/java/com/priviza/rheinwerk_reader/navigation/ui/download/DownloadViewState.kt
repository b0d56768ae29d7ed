/*
 * Download screen states: either the full ebook list, or a wrapped EbookViewState so ebook-level
 * events pass through this type.
 */
package com.priviza.rheinwerk_reader.navigation.ui.download

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookViewState

sealed class DownloadViewState {

    data class Data(
        val ebooks: List<Ebook>
    ) : DownloadViewState()

    data class WrappedEbookState(
        val ebookViewState: EbookViewState
    ) : DownloadViewState()

}
