package com.priviza.rheinwerk_reader.navigation.ui.search.model;

/**
 * Sort keys of the title search; the names are sent to the server.
 */
public enum TypeSearchSort {
    score,
    release_date
}
