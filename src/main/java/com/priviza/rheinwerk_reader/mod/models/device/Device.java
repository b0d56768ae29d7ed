/*
 * Parcelable Gson model of one registered device: id, title, last-active time and status. The
 * status arrives from JSON as a DeviceStatus constant name; in a parcel it travels as the enum's
 * name string, with null kept as null, and is rebuilt with valueOf.
 */
package com.priviza.rheinwerk_reader.mod.models.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A device registered for the user's account; deviceId is the id the app sends when it logs in.
 */
public class Device implements Parcelable {

    @Expose
    @SerializedName("device_id")
    private String deviceId;
    @Expose
    @SerializedName("device_title")
    private String deviceTitle;
    @Expose
    @SerializedName("last_active")
    private String lastActive;
    @Expose
    @SerializedName("status")
    private DeviceStatus status;

    public Device() {
    }

    protected Device(Parcel in) {
        deviceId = in.readString();
        deviceTitle = in.readString();
        lastActive = in.readString();
        // The status is written as a nullable string, so a null status round-trips as null instead
        // of reaching valueOf.
        String s = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not a DeviceStatus constant,
        // so both ends of the parcel must use the same enum.
        status = s == null ? null : DeviceStatus.valueOf(s);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceTitle);
        dest.writeString(lastActive);
        dest.writeString(status == null ? null : status.name());
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public String getLastActive() {
        return lastActive;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public void setStatus(DeviceStatus status) {
        this.status = status;
    }

    /**
     * False for a null status as well as for every status other than ACTIVE.
     */
    public boolean isActive() {
        return status == DeviceStatus.ACTIVE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
