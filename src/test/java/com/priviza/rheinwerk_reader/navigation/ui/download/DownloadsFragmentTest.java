/*
 * Checks the downloads tab: its empty state leads back to the library, and after two books are
 * downloaded it lists them by title or by last read. Downloads are started from the first two
 * library rows, and the service is run once per book before the test waits for both to finish. ids
 * reads the book ids of the first two rows.
 */
package com.priviza.rheinwerk_reader.navigation.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ui.library.LibraryFragment;
import com.priviza.rheinwerk_reader.utility.download.DownloadTestBase;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LastReadTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest extends DownloadTestBase {

    private static List<Integer> ids(RecyclerView list) {
        return Arrays.asList(book(list, 0).getId(), book(list, 1).getId());
    }

    @Test
    public void theDownloadsTabListsTheDownloadedBooksSortedByTitleOrByLastRead() throws Exception {
        openLibrary();
        View empty = downloadsTab().getRootView().findViewById(R.id.btn_discover_empty_download);
        assertTrue(empty.isShown());
        // The button on the empty downloads list selects the library tab, index 0.
        empty.performClick();
        settle();
        assertEquals(0, ((TabLayout) main.findViewById(R.id.sliding_tabs)).getSelectedTabPosition());
        library = tab(0, LibraryFragment.class);
        // Waits until all 5 books are in the adapter and more than one row is laid out, since rows
        // 0 and 1 are tapped next.
        waitFor(() -> library.getAdapter().getItemCount() == 5 && library.getChildCount() > 1);

        Ebook first = book(library, 0), second = book(library, 1);
        tapDownload(library, 0);
        tapDownload(library, 1);
        // runService is called once for each queued download.
        runService();
        runService();
        waitDownloaded(first.getId());
        waitDownloaded(second.getId());
        RecyclerView downloads = downloadsTab();
        waitFor(() -> downloads.getAdapter().getItemCount() == 2);

        shadowOf(main).clickMenuItem(R.id.downloads_sort_title);
        settle();
        // The expected order is worked out from the two titles, ignoring case, so it holds
        // whichever books come first in the library.
        List<Integer> byTitle = first.getTitle().compareToIgnoreCase(second.getTitle()) < 0
                ? Arrays.asList(first.getId(), second.getId()) : Arrays.asList(second.getId(), first.getId());
        assertEquals(byTitle, ids(downloads));

        // Only the later title gets a last-read time, which must put it first under the last-read
        // sort.
        LastReadTable.insertLastRead(byTitle.get(1), "", System.currentTimeMillis());
        shadowOf(main).clickMenuItem(R.id.downloads_sort_last_read);
        settle();
        assertEquals(Arrays.asList(byTitle.get(1), byTitle.get(0)), ids(downloads));
    }
}
