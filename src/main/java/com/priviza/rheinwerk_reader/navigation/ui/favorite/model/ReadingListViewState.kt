/*
 * Models what the reading-list screen can show: a wrapped ebook state, live favorite data, or an
 * error.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.model

import androidx.lifecycle.LiveData
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookViewState

sealed class ReadingListViewState {
    data class WrappedEbookState(val ebookViewState: EbookViewState) : ReadingListViewState()
    data class Data(
        val liveData: LiveData<FavoriteListViewStateData>
    ) : ReadingListViewState()

    /**
     * Equality and hashCode rest only on statusCode, which has a private setter and stays 0 unless
     * the class sets it. The constructor is protected.
     */
    class Error protected constructor() : ReadingListViewState() {
        var statusCode: Int = 0
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return other is Error && statusCode == other.statusCode
        }

        override fun hashCode(): Int {
            return statusCode
        }

        override fun toString(): String {
            return "Error(statusCode=$statusCode)"
        }
    }
}
