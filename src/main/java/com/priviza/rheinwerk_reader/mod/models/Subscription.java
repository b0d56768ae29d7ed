/*
 * Gson model of one subscription, also Parcelable so it can pass between Android components. The
 * fields with Expose come from the server JSON; expired is transient, so Gson neither reads nor
 * writes it, but the parcel carries it, so the local flag survives being passed. The parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.priviza.rheinwerk_reader.mod.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A subscription of the user. expired is local state: set when the subscription vanished from the
 * server's list or its grace period ended.
 */
public class Subscription implements Parcelable {

    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("end_date")
    private String endDate;
    @Expose
    @SerializedName("grace_period_end_date")
    private String gracePeriodEndDate;
    @Expose
    @SerializedName("is_cancelled")
    private boolean isCancelled;

    private transient boolean expired;

    public Subscription() {
    }

    protected Subscription(Parcel in) {
        id = in.readLong();
        title = in.readString();
        endDate = in.readString();
        gracePeriodEndDate = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        isCancelled = in.readByte() != 0;
        expired = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(endDate);
        dest.writeString(gracePeriodEndDate);
        dest.writeByte((byte) (isCancelled ? 1 : 0));
        dest.writeByte((byte) (expired ? 1 : 0));
    }

    public long getId() {
        return id;
    }

    /**
     * Never null: a title missing from the JSON reads as an empty string.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getGracePeriodEndDate() {
        return gracePeriodEndDate;
    }

    /**
     * Returns the is_cancelled flag; false when the JSON lacks it, as the field keeps its default.
     */
    public boolean isIsCancelled() {
        return isCancelled;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
