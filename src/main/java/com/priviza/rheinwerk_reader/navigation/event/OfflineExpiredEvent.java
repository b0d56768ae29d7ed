/*
 * A marker event. The constructor's boolean is not stored, so instances carry no data.
 */
package com.priviza.rheinwerk_reader.navigation.event;

public class OfflineExpiredEvent {

    public OfflineExpiredEvent(boolean clearBooksInOfflineExpriration) {
    }
}
