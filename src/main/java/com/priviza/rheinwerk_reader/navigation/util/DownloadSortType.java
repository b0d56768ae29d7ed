package com.priviza.rheinwerk_reader.navigation.util;

import com.priviza.rheinwerk_reader.navigation.R;

/**
 * The download list's chosen sort (a menu item id), kept while the process lives.
 */
public final class DownloadSortType {

    private static int sortType = R.id.downloads_sort_last_read;

    private DownloadSortType() {
    }

    public static int getSortType() {
        return sortType;
    }

    public static void setSortType(int type) {
        sortType = type;
    }
}
