package com.priviza.rheinwerk_reader.navigation.util;

import com.priviza.rheinwerk_reader.navigation.R;

/**
 * The library's chosen sort (a menu item id), kept while the process lives.
 */
public final class LibrarySortType {

    private static int sortType = R.id.sort_last_read;

    private LibrarySortType() {
    }

    public static int getSortType() {
        return sortType;
    }

    public static void setSortType(int type) {
        sortType = type;
    }
}
