package com.priviza.rheinwerk_reader.navigation.login

import com.priviza.rheinwerk_reader.mod.models.device.Device

/**
 * What LoginHandlerPresenter reports to the login and sync screens.
 */
sealed class LoginHandlerViewState {
    object Loading : LoginHandlerViewState()
    data class NetworkError(val statusCode: Int) : LoginHandlerViewState()
    object DeviceInactive : LoginHandlerViewState()
    object DeviceInactiveWithLogout : LoginHandlerViewState()
    /** The device limit is reached: the active devices, so the user can free a slot. */
    data class Devices(val devices: List<Device>) : LoginHandlerViewState()
    /** The device list could not be loaded. */
    object Error : LoginHandlerViewState()
}
