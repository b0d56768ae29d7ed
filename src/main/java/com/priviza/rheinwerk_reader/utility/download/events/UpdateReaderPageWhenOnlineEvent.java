/*
 * Carries no data; its type alone is the EventBus message.
 */
package com.priviza.rheinwerk_reader.utility.download.events;

public class UpdateReaderPageWhenOnlineEvent {
}
