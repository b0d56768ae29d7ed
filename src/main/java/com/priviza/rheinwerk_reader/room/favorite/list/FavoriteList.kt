/*
 * Stores one user-defined favorites list as a Room row in the favorite_list table, indexed on
 * serverId, and lets it pass between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must stay in lockstep, because both handle the fields in constructor
 * order. Adding or reordering a field needs the same change in both. Identity rests on the local
 * clientId alone, which equals and hashCode both use.
 */
package com.priviza.rheinwerk_reader.room.favorite.list

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus

@Entity(
    tableName = "favorite_list",
    indices = [
        Index("serverId")
    ]
)
/**
 * Because clientId is an autoGenerate Int key, Room treats 0 as unset and assigns a new id on
 * insert.
 */
data class FavoriteList(
    @PrimaryKey(autoGenerate = true)
    var clientId: Int,
    var serverId: Int? = null,
    val accountId: Int? = null,
    var title: String,
    val createdAt: String? = null,
    var listSyncStatus: SyncStatus = SyncStatus.NEEDS_SYNC,
    var customSortOrder: Int? = null
) : Parcelable {

    // Nullable ints are written as a presence flag followed by the value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order of writes here must match the order of reads in createFromParcel, or later
        // fields are read from the wrong slots.
        parcel.writeInt(clientId)
        // For example, a null serverId writes only 0 and a serverId of 5 writes 1 then 5. The
        // reader consumes the value int only when the flag is non-zero.
        serverId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        accountId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(title)
        parcel.writeString(createdAt)
        // The enum is stored by name, so SyncStatus.valueOf throws on read if that constant is
        // later renamed or removed.
        parcel.writeString(listSyncStatus.name)
        customSortOrder?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FavoriteList> {
        override fun createFromParcel(parcel: Parcel): FavoriteList {
            return FavoriteList(
                parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()!!,
                parcel.readString(),
                SyncStatus.valueOf(parcel.readString()!!),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<FavoriteList?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        // Lists with the same clientId are equal even if their titles or sync states differ.
        return this.clientId == (other as? FavoriteList)?.clientId
    }

    override fun toString(): String {
        return "FavoriteList(clientId=$clientId, serverId=$serverId, accountId=$accountId, title=$title, createdAt=$createdAt, listSyncStatus=$listSyncStatus, customSortOrder=$customSortOrder)"
    }

    override fun hashCode(): Int {
        // Returning clientId keeps hashing consistent with equals, which compares only clientId.
        return clientId
    }
}
