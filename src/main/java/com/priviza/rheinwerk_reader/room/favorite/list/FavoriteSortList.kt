/*
 * Pairs a list's clientId with its optional customSortOrder. Equality and hashing use both fields,
 * so two entries for one list with different orders are distinct.
 */
package com.priviza.rheinwerk_reader.room.favorite.list

data class FavoriteSortList(
    var clientId: Int,
    var customSortOrder: Int?
) {
    override fun equals(other: Any?): Boolean =
        (this === other)
            || ((other as? FavoriteSortList)
            ?.let { fsl ->
                fsl.clientId == this.clientId
                    && fsl.customSortOrder == this.customSortOrder
            }
            ?: false)

    override fun hashCode(): Int {
        var result = clientId
        // A null order counts as 0, so clientId 3 with a null order hashes to 93.
        result = 31 * result + (customSortOrder?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FavoriteSortList(clientId=$clientId, customSortOrder=$customSortOrder)"
    }
}
