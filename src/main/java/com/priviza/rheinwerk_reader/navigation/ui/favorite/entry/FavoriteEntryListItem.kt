/*
 * Makes a favorite entry parcelable. writeToParcel and the Parcel constructor must handle title,
 * id and containsBook in the same order.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.entry

import android.os.Parcel
import android.os.Parcelable

data class FavoriteEntryListItem(val title: String, val id: Int, var containsBook: Boolean) : Parcelable {
    /**
     * A null title becomes an empty string, and any nonzero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(id)
        parcel.writeByte(if (containsBook) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FavoriteEntryListItem> {
        override fun createFromParcel(parcel: Parcel): FavoriteEntryListItem {
            return FavoriteEntryListItem(parcel)
        }

        override fun newArray(size: Int): Array<FavoriteEntryListItem?> {
            return arrayOfNulls(size)
        }
    }
}
