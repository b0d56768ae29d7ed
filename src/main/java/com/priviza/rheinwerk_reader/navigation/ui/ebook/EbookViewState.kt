/*
 * Closed set of ebook-level states; the objects are bare signals, while the data classes carry an
 * ebook, or only an id after deletion.
 */
package com.priviza.rheinwerk_reader.navigation.ui.ebook

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook

sealed class EbookViewState {

    data class UpdateEbookAfterDownload(
        val ebook: Ebook
    ) : EbookViewState()

    data class Interrupted(
        val ebook: Ebook
    ): EbookViewState()

    object Offline : EbookViewState()

    object Loading : EbookViewState()

    object StopLoading : EbookViewState()

    /**
     * Only the id is kept, so a receiver can locate and drop the deleted ebook without its other
     * data.
     */
    data class UpdateEbookListAfterDeleted(
            val id: Int
    ) : EbookViewState()

}
