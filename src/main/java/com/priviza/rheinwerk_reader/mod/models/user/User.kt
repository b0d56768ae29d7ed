/*
 * Holds a user's account data, which Gson reads from and writes to the JSON names given on the
 * @Expose fields, and passes between Android components as a Parcelable. The Parcel constructor
 * must read fields in the same order writeToParcel writes them, and links can also be set from, or
 * turned into, a string through ModelUtil.
 */
package com.priviza.rheinwerk_reader.mod.models.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priviza.rheinwerk_reader.mod.models.util.ModelUtil
import com.priviza.rheinwerk_reader.sync.highlight.model.Link

class User : Parcelable {

    @Expose
    @SerializedName("_links")
    var links: List<Link>? = null
    @Expose
    @SerializedName("last_name")
    var lastName: String? = null
    @Expose
    @SerializedName("email")
    var email: String? = null
    @Expose
    @SerializedName("first_name")
    var firstName: String? = null
    @Expose
    @SerializedName("is_active")
    var isIsActive: Boolean = false
    @Expose
    @SerializedName("customer_id")
    var customerId: Long = 0

    constructor() {}

    /**
     * Reads lastName, links, email, firstName, the active flag, then customerId, matching
     * writeToParcel; changing the order on only one side shifts every later value into the wrong
     * field.
     */
    constructor(`in`: Parcel) : this() {
        lastName = `in`.readString()
        links = `in`.createTypedArrayList<Link>(Link.CREATOR)
        email = `in`.readString()
        firstName = `in`.readString()
        // The flag is sent as one byte, 1 for true and 0 for false, so any nonzero byte reads back
        // as active.
        isIsActive = `in`.readByte().toInt() != 0
        customerId = `in`.readLong()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(lastName)
        dest.writeTypedList(links)
        dest.writeString(email)
        dest.writeString(firstName)
        dest.writeByte((if (isIsActive) 1 else 0).toByte())
        dest.writeLong(customerId)
    }

    fun setLinks(links: String) {
        this.links = ModelUtil.fromString(links, Array<Link>::class.java)
    }

    fun getLinkString(): String {
        return ModelUtil.fromArrayList(links)
    }

    /**
     * Android finds this object through the CREATOR name, and newArray only allocates an all-null
     * array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
