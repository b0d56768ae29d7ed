/*
 * Collects the device details that are sent with app requests: OS type and release, model, a
 * device ID, and the user-visible device name. Everything is read once in the constructor, and the
 * getters only return these stored values.
 */
package com.priviza.rheinwerk_reader.mod.models.appinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class AppInfo {
    /**
     * The app version is always the constant "0", not the installed version.
     */
    private final String appVersion = "0";
    private final String osType = "android";
    private final String osVersion;
    private final String deviceModel;
    private final String deviceId;
    private final String deviceNameUser;

    public AppInfo(Context context) {

        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        deviceId = getDeviceIdFromDevice(context);
        deviceNameUser = getDeviceNameUserFromDevice(context);
    }

    public String getDeviceNameUser() {
        return deviceNameUser;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }


    @SuppressLint({"HardwareIds", "MissingPermission"})
    private String getDeviceIdFromDevice(Context context) {
        // deviceId is not yet assigned at this point in the constructor, so without a
        // TelephonyManager the result is null.
        String id = deviceId;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // A name-based UUID of the ANDROID_ID stays the same for the same ID; a null
            // ANDROID_ID becomes the text "null" through string concatenation.
            id = UUID.nameUUIDFromBytes(("" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID)).getBytes()).toString();
        }
        return id;
    }

    @SuppressLint("HardwareIds")
    private String getDeviceNameUserFromDevice(Context context) {
        // Falls back to the Bluetooth name when device_name is null or empty; the result can still
        // be null if neither is set.
        String deviceName = Settings.System.getString(context.getContentResolver(), "device_name");
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = Settings.Secure.getString(context.getContentResolver(),
                    "bluetooth_name");
        }
        return deviceName;
    }

}
