package com.gallelio.model.event;

/**
 * Posted when the full-text search query is cleared: the reader removes its search-hit marks.
 */
public class ClearSearchHighLightEvent {
}
