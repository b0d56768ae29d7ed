/*
 * Checks that a download cut off by a lost connection is paused and resumes on reconnect. The
 * DownloadTestBase helpers start a download from the library's first row and take the queued
 * service, connect simulates network changes, and runService runs the download service by hand, so
 * the test controls when work happens.
 */
package com.priviza.rheinwerk_reader.navigation.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.utility.download.DownloadTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverDownloadsTest extends DownloadTestBase {

    @Test
    public void aDownloadInterruptedByALostConnectionIsPausedAndResumesWhenTheConnectionReturns() throws Exception {
        openLibrary();
        int id = book(library, 0).getId();
        tapDownload(library, 0);
        takeService();

        // connect(-1) drops the connection, which must move the row to Paused.
        connect(-1);
        assertEquals("Paused", state(library, 0));
        tapDownload(library, 0);
        assertEquals(app.getString(R.string.text_paused_dialog_message), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.download_offline_message), message());
        // While offline, confirming resume starts no download service.
        assertNull(shadowOf(app).peekNextStartedService());

        connect(ConnectivityManager.TYPE_WIFI);
        // Reconnecting over Wi-Fi queues the work, but the service has to be run explicitly before
        // the test waits for the book to finish.
        runService();
        waitDownloaded(id);
        assertEquals("Downloaded", state(library, 0));
    }
}
