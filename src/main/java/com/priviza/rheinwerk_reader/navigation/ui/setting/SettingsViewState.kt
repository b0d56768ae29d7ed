/*
 * Sealed set of settings screen states: loading, success, or a list of devices ready to show.
 */
package com.priviza.rheinwerk_reader.navigation.ui.setting

import com.priviza.rheinwerk_reader.mod.models.device.Device

sealed class SettingsViewState {

    object Loading : SettingsViewState()
    object Success : SettingsViewState()
    data class DeviceListAvailable(val devices: List<Device>) : SettingsViewState()
}
