package com.priviza.rheinwerk_reader.mod.models.favorite

import com.google.gson.annotations.SerializedName

/**
 * A reading list as the server keeps it; items are the ids of its books.
 */
data class FavoriteResponse(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("account_id") var accountId: Int? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("created_at") var createdAt: String? = null,
    @SerializedName("items") var items: MutableList<Int>? = null
)
