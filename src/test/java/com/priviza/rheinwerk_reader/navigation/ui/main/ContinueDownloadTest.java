/*
 * Checks that a download started from the library survives the end of the app: its service start
 * is taken without running, a new MainActivity is set up, and only then does the service run,
 * which must finish the book with its searchindex.db file.
 */
package com.priviza.rheinwerk_reader.navigation.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.priviza.rheinwerk_reader.utility.download.DownloadTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ContinueDownloadTest extends DownloadTestBase {

    @Test
    public void aDownloadCutOffByTheEndOfTheAppContinuesOnTheNextStart() throws Exception {
        openLibrary();
        int id = book(library, 0).getId();
        tapDownload(library, 0);
        assertNotNull(takeService()); // the app ends before the service runs

        track(Robolectric.buildActivity(MainActivity.class).setup());
        runService();
        waitDownloaded(id);
        assertTrue(new File(folder(id), "searchindex.db").isFile());
    }
}
