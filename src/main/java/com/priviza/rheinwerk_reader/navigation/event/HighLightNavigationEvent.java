package com.priviza.rheinwerk_reader.navigation.event;

/**
 * Posted when the ebook pager shows another tab; position is the tab index.
 */
public class HighLightNavigationEvent {
    private final int position;

    public HighLightNavigationEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
