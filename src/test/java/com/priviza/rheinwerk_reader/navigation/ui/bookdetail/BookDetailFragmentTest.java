package com.priviza.rheinwerk_reader.navigation.ui.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.ui.library.LibraryFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookDetailFragmentTest extends RobolectricTestBase {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailsOfARowOpenWithTheBooksDataAndClose() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        RecyclerView books = main.findViewById(R.id.rcv_books);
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

        details.findViewById(R.id.img_cancel).performClick();
        settle();
        assertFalse(details.isShowing());
    }
}
