/*
 * Names the outcomes a device screen reacts to: logging out and in again with the analytics
 * manager, a plain error, or the list after a deactivation.
 */
package com.priviza.rheinwerk_reader.navigation.device

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager
import com.priviza.rheinwerk_reader.mod.models.device.Device

sealed class DeviceViewState {

    data class LogoutLogin(val googleAnalyticManager: GoogleAnalyticManager) : DeviceViewState()

    object Error : DeviceViewState()

    data class DeviceDeactivated(val updatedList: ArrayList<Device>) : DeviceViewState()

}
