/*
 * Gson request body for the token call: the login email and password plus the device fields, each
 * serialized under its snake_case name. The class has no getters, so its values are read back only
 * by Gson.
 */
package com.priviza.rheinwerk_reader.mod.models.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;

/**
 * The body of the token request. The device values are copied from AppInfo so that the object
 * round-trips through Gson (it is stored by DownloadPreference).
 */
public class UserCredential {

    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("device_id")
    private String deviceId;
    @Expose
    @SerializedName("device_model")
    private String deviceModel;
    @Expose
    @SerializedName("device_name")
    private String deviceNameUser;
    @Expose
    @SerializedName("os_type")
    private String osType;
    @Expose
    @SerializedName("os_version")
    private String osVersion;
    @Expose
    @SerializedName("app_version")
    private String appVersion;

    /**
     * No-arg constructor for Gson when it rebuilds a stored instance; all fields then come from
     * the JSON.
     */
    public UserCredential() {
    }

    public UserCredential(String email, String password, AppInfo appInfo) {
        this.email = email;
        this.password = password;
        // Without AppInfo only email and password are set; the six device fields stay null, and
        // Gson leaves null fields out unless its instance enables serializeNulls.
        if (appInfo != null) {
            deviceId = appInfo.getDeviceId();
            deviceModel = appInfo.getDeviceModel();
            deviceNameUser = appInfo.getDeviceNameUser();
            osType = appInfo.getOsType();
            osVersion = appInfo.getOsVersion();
            appVersion = appInfo.getAppVersion();
        }
    }
}
