/*
 * The states a device can have on the server; AuthToken.getDevice_status() returns UNKNOWN when
 * the login answer has none.
 */
package com.priviza.rheinwerk_reader.mod.models.device;

public enum DeviceStatus {
    ACTIVE,
    INACTIVE,
    PENDING_REACTIVATION,
    /**
     * Gson matches the constant names, so an unrecognized server value also ends up as UNKNOWN.
     */
    UNKNOWN
}
