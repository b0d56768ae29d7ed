/*
 * Opens a library book's details dialog from its row and checks the texts. It then checks that the
 * dialog still reacts to EventBus events after the book has left the library table. A
 * download-cut-off event and a favourite-status event are posted, and the heart icon's resource is
 * read through Robolectric's shadow. text reads a TextView in the dialog.
 */
package com.priviza.rheinwerk_reader.navigation.ui.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.event.UpdateFavoriteStatusEvent;
import com.priviza.rheinwerk_reader.navigation.ui.library.LibraryFragmentTest;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.events.UnableDownloadEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookDetailFragmentTest extends RobolectricTestBase {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailsOfARowOpenWithTheBooksDataFollowItsHeartAndClose() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        RecyclerView books = main.findViewById(R.id.rcv_books);
        // The row is found by title and scrolled to first, because
        // findViewHolderForAdapterPosition returns only holders that are laid out.
        int row = LibraryFragmentTest.titles(main).indexOf("Linux Administration");
        books.scrollToPosition(row);
        idleMain();
        books.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.detail_book).performClick();
        settle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Linux Administration", text(details, R.id.title_book));
        assertEquals("Petra Vogel", text(details, R.id.authors_book));
        assertEquals("Administration, Linux", text(details, R.id.topic_book));
        assertEquals("9780000000103", text(details, R.id.isbn_book));

        // a book no longer in the library (its subscription ended) keeps its details when another download is
        // cut off, and its heart follows the reading lists
        Ebook book = LibraryTable.getEbook(103);
        // The book is removed from the table before the events are posted, so the dialog has to
        // keep the details it already shows.
        LibraryTable.deleteEbook(book);
        EventBus.getDefault().post(new UnableDownloadEvent(UnableDownloadEvent.DownloadErrorType.DISCONNECTED, new ArrayList<>()));
        book.setFavoriten(true);
        // The favourite event carries the changed book object, and the dialog's heart must switch
        // to the active drawable.
        EventBus.getDefault().post(new UpdateFavoriteStatusEvent(book));
        assertEquals(R.drawable.ic_favorit_active,
                shadowOf(((ImageView) details.findViewById(R.id.img_favorite)).getDrawable()).getCreatedFromResId());

        // The cancel image closes the dialog.
        details.findViewById(R.id.img_cancel).performClick();
        settle();
        assertFalse(details.isShowing());
    }
}
