package com.priviza.rheinwerk_reader.mod.models.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priviza.rheinwerk_reader.mod.models.device.DeviceStatus;

/**
 * The login answer: the session token, the status of this device and the user key (api_key,
 * Base64) that the book content keys are encrypted with.
 */
public class AuthToken {

    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("device_status")
    private DeviceStatus device_status;
    @Expose
    @SerializedName("api_key")
    private String api_key;

    public String getToken() {
        return token;
    }

    public String getApiKey() {
        return api_key;
    }

    /**
     * Never null: a missing or unknown status is UNKNOWN.
     */
    public DeviceStatus getDevice_status() {
        return device_status == null ? DeviceStatus.UNKNOWN : device_status;
    }

    public boolean isDeviceActive() {
        return device_status == DeviceStatus.ACTIVE;
    }

    public boolean isDeviceInActive() {
        return device_status == DeviceStatus.INACTIVE;
    }

    public boolean isDevicePendingReactivation() {
        return device_status == DeviceStatus.PENDING_REACTIVATION;
    }
}
