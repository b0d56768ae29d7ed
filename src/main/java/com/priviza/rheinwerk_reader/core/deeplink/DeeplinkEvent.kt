/*
 * Event holding one deeplink target, which may be null; as a data class, two events with equal
 * targets compare equal.
 */
package com.priviza.rheinwerk_reader.core.deeplink

data class DeeplinkEvent(val deeplinkTarget: DeeplinkTarget?)
