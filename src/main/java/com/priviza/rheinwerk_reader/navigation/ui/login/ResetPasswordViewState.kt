/*
 * Sealed set of password reset states: loading, success, offline, or a network error.
 */
package com.priviza.rheinwerk_reader.navigation.ui.login

sealed class ResetPasswordViewState {

    object Loading: ResetPasswordViewState()

    /**
     * Because message is private, outside code can read only statusCode from this state.
     */
    data class NetworkError(val statusCode: Int, private val message: String) : ResetPasswordViewState()

    object Success : ResetPasswordViewState()

    object Offline : ResetPasswordViewState()
}
