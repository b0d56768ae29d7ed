package com.priviza.rheinwerk_reader.navigation.event;

/**
 * Posted after a topic was chosen; the topic itself is already saved through DataManager.
 */
public class SelectedTopicEvent {
}
