/*
 * Empty event class; subscribers react to its type alone, as it carries no data.
 */
package com.priviza.rheinwerk_reader.mod.aping.api.network;

public class TokenExpiredEvent {
}
