/*
 * Screen states for the sync flow: a wrapped login-handler state, a successful load carrying
 * subscriptions, or an inactive customer.
 */
package com.priviza.rheinwerk_reader.navigation.ui.sync

import com.priviza.rheinwerk_reader.mod.models.Subscription
import com.priviza.rheinwerk_reader.navigation.login.LoginHandlerViewState

sealed class SyncViewState {

    data class HandlerState(val handlerViewState: LoginHandlerViewState) : SyncViewState()
    data class Success(val subscriptions: List<Subscription>) : SyncViewState()
    object CustomerInactive : SyncViewState()
}
