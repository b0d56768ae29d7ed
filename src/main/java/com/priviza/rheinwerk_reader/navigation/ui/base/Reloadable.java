package com.priviza.rheinwerk_reader.navigation.ui.base;

/**
 * A tab page that reloads its data when it is selected.
 */
public interface Reloadable {
    void reloadData();
}
