/*
 * Models a rel/url pair that Gson maps from the JSON keys "rel" and "url". It can travel as a
 * Parcelable or a Java Serializable. Both fields start as null through the no-argument
 * constructor.
 */
package com.priviza.rheinwerk_reader.sync.highlight.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Link() : Parcelable, Serializable {
    @SerializedName("rel")
    @Expose
    var rel: String? = null

    @SerializedName("url")
    @Expose
    var url: String? = null

    /**
     * Reads rel and then url, the same order writeToParcel writes them, and either may come back
     * null.
     */
    constructor(parcel: Parcel) : this() {
        rel = parcel.readString()
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rel)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Link> {
        override fun createFromParcel(parcel: Parcel): Link {
            return Link(parcel)
        }

        override fun newArray(size: Int): Array<Link?> {
            return arrayOfNulls(size)
        }
    }

}
