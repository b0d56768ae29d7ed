/*
 * A Room row that ties one book to one favorite list, with its own sync status and an optional
 * custom sort order, and that can be written to and read from a Parcel. Rows are keyed by the list
 * and book pair, and deleting the parent list deletes its book rows. Parceling writes the fields
 * in a fixed order, and CREATOR reads them back in that same order.
 */
package com.priviza.rheinwerk_reader.room.favorite.book

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList

/**
 * The composite primary key allows each book at most once per list. favoriteListId must match an
 * existing FavoriteList clientId.
 */
@Entity(tableName = "favorite_book",
        primaryKeys = ["favoriteListId", "bookId"],
        foreignKeys = [ForeignKey(
                entity = FavoriteList::class,
                parentColumns = ["clientId"],
                childColumns = ["favoriteListId"],
                onDelete = ForeignKey.CASCADE)]
)
data class FavoriteBook(
        @ColumnInfo(index = true) val favoriteListId: Int,
        @ColumnInfo(index = true) val bookId: Int,
        var syncStatus: SyncStatus = SyncStatus.NEEDS_SYNC,
        @ColumnInfo(index = true) var customSortOrder: Int? = null
) : Parcelable {
        // Identity is the (list, book) pair only; sync status and sort order are ignored.
        override fun equals(other: Any?): Boolean {
                if (other is FavoriteBook) {
                        return this.favoriteListId == other.favoriteListId && this.bookId == other.bookId
                }
                return false
        }

        /**
         * Uses the same two fields as equals, so equal rows hash alike; for example, list 2 and
         * book 5 give 2 * 31 + 5 = 67.
         */
        override fun hashCode(): Int {
                return favoriteListId * 31 + bookId
        }

        /**
         * customSortOrder is dropped, so the result carries only the key and the sync status.
         */
        fun toFavoriteSync() = FavoriteSyncBook(favoriteListId, bookId, syncStatus)

        override fun describeContents(): Int {
                return 0
        }

        /**
         * The sync status is stored by enum name. The nullable sort order is written as a 1 or 0
         * flag, followed by the value only when it is present.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(favoriteListId)
                parcel.writeInt(bookId)
                parcel.writeString(syncStatus.name)
                customSortOrder?.let {
                        parcel.writeInt(1)
                        parcel.writeInt(it)
                } ?: parcel.writeInt(0)
        }

        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<FavoriteBook> {
                        override fun createFromParcel(parcel: Parcel): FavoriteBook {
                                // The reads must mirror writeToParcel. A missing status string
                                // fails on !!, and an unknown name makes valueOf throw.
                                return FavoriteBook(
                                        parcel.readInt(),
                                        parcel.readInt(),
                                        syncStatus = SyncStatus.valueOf(parcel.readString()!!),
                                        customSortOrder = if (parcel.readInt() != 0) {
                                                parcel.readInt()
                                        } else {
                                                null
                                        }
                                )
                        }

                        override fun newArray(size: Int): Array<FavoriteBook?> {
                                return arrayOfNulls(size)
                        }
                }
        }
}
