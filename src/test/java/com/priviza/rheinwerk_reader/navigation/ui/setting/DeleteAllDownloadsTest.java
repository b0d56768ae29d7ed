/*
 * Downloads the first two books, then opens settings from the drawer, taps the first account row
 * and accepts the confirmation. It expects the downloaded count to reach zero and no book folders
 * to remain, while all five books stay in the library table.
 */
package com.priviza.rheinwerk_reader.navigation.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.utility.download.DownloadTestBase;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteAllDownloadsTest extends DownloadTestBase {

    @Test
    public void deleteAllDownloadsInTheSettingsRemovesEveryDownloadedBook() throws Exception {
        openLibrary();
        int first = book(library, 0).getId(), second = book(library, 1).getId();
        tapDownload(library, 0);
        tapDownload(library, 1);
        // The service runs once for each tapped book.
        runService();
        runService();
        waitDownloaded(first);
        waitDownloaded(second);
        // Each downloaded book has its own directory, so two are expected.
        assertEquals(2, FileUtil.getDirectoryNameList(app).size());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        settle();
        ListView account = main.findViewById(R.id.list_account);
        account.performItemClick(account.getChildAt(0), 0, 0);
        settle();
        assertEquals(app.getString(R.string.delete_downloads_message), message());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> LibraryTable.getDownloadedEbooksCount() == 0);
        assertTrue(FileUtil.getDirectoryNameList(app).isEmpty());
        // Deleting downloads removes files and the downloaded state, not the library entries.
        assertEquals(5, LibraryTable.getEbooks().size());
    }
}
