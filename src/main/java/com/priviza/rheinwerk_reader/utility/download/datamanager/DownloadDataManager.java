package com.priviza.rheinwerk_reader.utility.download.datamanager;

import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;

/**
 * Session values and counts the download code hands to the app.
 */
public class DownloadDataManager {

    private static DownloadDataManager instance;

    public static synchronized DownloadDataManager getInstance() {
        if (instance == null) {
            instance = new DownloadDataManager();
        }
        return instance;
    }

    /**
     * The user's API key from the login answer, "" when unknown.
     */
    public String getApiKey() {
        return DownloadPreference.getInstance().getApiKey();
    }

    public int getNumberDownloadsEbook() {
        return LibraryTable.getDownloadedEbooksCount();
    }

    public void deleteAllSharePrefs() {
        DownloadPreference.getInstance().deleteAllData();
    }
}
