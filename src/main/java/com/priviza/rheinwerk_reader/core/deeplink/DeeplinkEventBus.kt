package com.priviza.rheinwerk_reader.core.deeplink

import org.greenrobot.eventbus.EventBus

/**
 * A bus of its own for deeplink events, apart from the default bus; its sticky events stay until
 * a subscriber removes them.
 */
class DeeplinkEventBus private constructor() : EventBus() {
    companion object {
        private val instance = DeeplinkEventBus()

        fun getInstance(): DeeplinkEventBus = instance
    }
}
