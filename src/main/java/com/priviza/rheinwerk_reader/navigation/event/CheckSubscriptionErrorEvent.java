package com.priviza.rheinwerk_reader.navigation.event;

/**
 * Posted when the subscription check after a reconnect failed.
 */
public class CheckSubscriptionErrorEvent {
    private final Throwable throwable;

    public CheckSubscriptionErrorEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
