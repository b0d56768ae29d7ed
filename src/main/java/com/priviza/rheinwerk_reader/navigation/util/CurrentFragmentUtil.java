/*
 * A static holder for the tab that is shown, starting at LIBRARY and kept for as long as the
 * process lives. setCurrentFragment overwrites it without any check, so a null is stored as given.
 */
package com.priviza.rheinwerk_reader.navigation.util;

/**
 * Remembers which tab of the book screen is shown.
 */
public final class CurrentFragmentUtil {

    public enum CurrentFragment {
        LIBRARY, FAVORITE, DOWNLOAD
    }

    private static CurrentFragment currentFragment = CurrentFragment.LIBRARY;

    private CurrentFragmentUtil() {
    }

    public static CurrentFragment getCurrentFragment() {
        return currentFragment;
    }

    public static void setCurrentFragment(CurrentFragment fragment) {
        currentFragment = fragment;
    }
}
