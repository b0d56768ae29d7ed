/*
 * Sealed set of login screen states: offline, a successful login carrying the user, or a state
 * wrapped from the login handler.
 */
package com.priviza.rheinwerk_reader.navigation.ui.login

import com.priviza.rheinwerk_reader.mod.models.user.User
import com.priviza.rheinwerk_reader.navigation.login.LoginHandlerViewState

sealed class LoginViewState {
    object Offline : LoginViewState()
    data class Success(val user: User) : LoginViewState()
    data class HandlerState(val handlerViewState: LoginHandlerViewState) : LoginViewState()
}
