/*
 * Request body that Gson sends as {"book_id": n} for one book.
 */
package com.priviza.rheinwerk_reader.mod.models.favorite

import com.google.gson.annotations.SerializedName

data class AddFavoriteRequest(@SerializedName("book_id") val bookId: Int)
