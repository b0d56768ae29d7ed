/*
 * Robolectric tests of the checks that refuse a download. They cover no network, twenty downloads
 * already started, storage running out after the tap, a book larger than the free storage, and a
 * large book on mobile data while the Wi-Fi-only setting is on. Every refusal at the tap goes
 * through assertRefused: the dialog text must match, no service may be started, and the book gets
 * no download record.
 */
package com.priviza.rheinwerk_reader.utility.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.preferences.CommonPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadGuardsTest extends DownloadTestBase {

    /**
     * No device has this much space, yet multiplied by 1024 it is still only about a quarter of
     * Long.MAX_VALUE, so converting it to bytes cannot overflow into a negative size.
     */
    private static final long MORE_THAN_ANY_DISK_KB = Long.MAX_VALUE / 4096;

    private void assertRefused(int row, int message) throws Exception {
        tapDownload(library, row);
        assertEquals(app.getString(message), message());
        // peekNextStartedService gives null when the tap started no DownloadService; peeking
        // leaves any recorded intent in place.
        assertNull(shadowOf(app).peekNextStartedService());
        assertFalse(LibraryTable.checkEbookDownload(book(library, row).getId()));
    }

    @Test
    public void aNewDownloadNeedsTheNetworkAFreeSlotOfTwentyAndRoomOnTheDevice() throws Exception {
        openLibrary();
        // -1 is ConnectivityManager.TYPE_NONE, meaning there is no active network.
        connect(-1);
        assertRefused(0, R.string.download_offline_message);
        connect(ConnectivityManager.TYPE_MOBILE);

        List<Ebook> others = new ArrayList<>();
        // Twenty other books, ids 900 to 919, are stored and marked as started, so the tap on row
        // 0 would be the twenty-first download.
        for (int id = 900; id < 920; id++) others.add(new Gson().fromJson("{\"id\":" + id + "}", Ebook.class));
        LibraryTable.syncEbookList(others);
        for (Ebook other : others) LibraryTable.setDownloadStarted(other.getId());
        assertRefused(0, R.string.limit_message);
        // Removing them frees the slots, so the steps below are not refused by the limit.
        for (Ebook other : others) LibraryTable.deleteEbook(other);

        // The storage fills up after the tap: the download stops and MainActivity tells it.
        int id = book(library, 0).getId();
        tapDownload(library, 0);
        // The size is changed after the tap but before the service runs, so the tap-time check
        // passes and the service is the one that meets the full disk.
        resize(id, MORE_THAN_ANY_DISK_KB);
        runService();
        assertEquals(app.getString(R.string.dialog_not_enough_space_message), message());
        assertTrue(LibraryTable.checkDownloadFailed(id));
        // Closes the no-space dialog before the next tap.
        press(DialogInterface.BUTTON_POSITIVE);

        // A book larger than the free storage is refused at the tap.
        resize(book(library, 1).getId(), MORE_THAN_ANY_DISK_KB);
        // The adapter must rebind so that the row sees the size that resize stored.
        library.getAdapter().notifyDataSetChanged();
        assertRefused(1, R.string.dialog_not_enough_space_message);
    }

    @Test
    public void aLargeBookWaitsForWifiWhileTheSettingAsksForIt() throws Exception {
        openLibrary();
        CommonPreference.getInstance().saveLargeDownloadByWifiStatus(true);
        // 60 × 1024 = 61440 KB.
        resize(book(library, 0).getId(), 60 * 1024); // above the 50 MB of a large book
        library.getAdapter().notifyDataSetChanged();
        // Mobile data, not Wi-Fi, so the setting takes effect.
        connect(ConnectivityManager.TYPE_MOBILE);
        assertRefused(0, R.string.dialog_wifi_only_message);
        press(DialogInterface.BUTTON_POSITIVE); // "Settings" opens the settings
        // The settings list showing in MainActivity proves that the button opened the settings
        // instead of starting a download.
        assertNotNull(main.findViewById(R.id.list_setting));
    }
}
