package com.gallelio.util;

/**
 * Listener the app hands to the reader with GalleLio.setReadPositionListener. The reader stores
 * positions itself (ReadPositionTable), so it has no method to implement.
 */
public interface ReadPositionListener {
}
