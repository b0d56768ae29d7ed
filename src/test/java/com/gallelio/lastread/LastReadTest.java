/*
 * Checks that the reading position is saved when the reader closes, synced to the test server and
 * used on the next open. It also checks that a newer position written from another device replaces
 * it.
 */
package com.gallelio.lastread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallelio.ReaderTestBase;
import com.gallelio.model.sqlite.ReadPositionTable;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.mod.models.ebooks.LastRead;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;
import com.priviza.rheinwerk_reader.utility.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LastReadTest extends ReaderTestBase {

    @Test
    public void thePlaceLeftIsSavedAndSentUpAndTheNextOpenStartsThereOrWhereAnotherDeviceReadLater() throws Exception {
        library("reading@example.com", false);
        FolioActivity reader = read(102);
        assertTrue(page(reader).startsWith("The Structure of a Page"));
        // Moving to the next chapter changes the position that will be saved.
        reader.findViewById(R.id.folio_next).performClick();
        idleMainUntil(() -> page(reader).startsWith("Styling with CSS"));
        close(reader);
        // Closing saves the position locally first; it counts as sent up once its row is marked
        // synced.
        idleMainUntil(() -> ReadPositionTable.getReadPosition("102").isSynced());
        // A separate client with the same token reads what the server holds, which should be page
        // index 1 in chapter 2.
        ApiService api = ApiClient.getRetrofitClient(server.url() + "/v1/").create(ApiService.class);
        String token = DownloadPreference.getInstance().getAccessToken();
        LastRead onServer = api.getLastRead("102", token).blockingGet();
        assertEquals(1, onServer.getPageIndex());
        assertEquals("OEBPS/ch02.xhtml", onServer.getFilePath());

        FolioActivity again = read(102);
        assertTrue(page(again).startsWith("Styling with CSS"));
        close(again);

        // another device reads chapter 1 later
        Thread.sleep(5);
        onServer.setPageIndex(0);
        onServer.setFilePath("OEBPS/ch01.xhtml");
        // With the short sleep above, this timestamp falls after the one stored at close, so the
        // server's chapter 1 should win on the next open.
        onServer.setModifiedAt(DateUtil.getCurrentTimeWithTimeZone());
        api.createLastRead("102", token, onServer).blockingFirst();
        assertTrue(page(read(102)).startsWith("The Structure of a Page"));
    }
}
