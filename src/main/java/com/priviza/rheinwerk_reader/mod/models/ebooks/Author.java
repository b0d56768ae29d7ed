/*
 * Gson and Parcelable model of one book author with the first and last name as in the JSON. The
 * parcel constructor reads the two strings in the order writeToParcel writes them; either name may
 * be null, as writeString and readString carry null.
 */
package com.priviza.rheinwerk_reader.mod.models.ebooks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Author implements Parcelable {

    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;

    public Author() {
    }

    protected Author(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
    }

    /**
     * Returns the raw field, so null when the JSON lacks first_name; unlike Ebook's title getters
     * there is no empty-string fallback.
     */
    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
}
