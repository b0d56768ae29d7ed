/*
 * Checks the library's select mode. The select button replaces the library fragment with
 * SelectFragment titled Select books, which lists all five books with sizes in KB. Ticking a row
 * switches its selection drawable, rebinding keeps that selection with its book, and back returns
 * to EbookContainFragment.
 */
package com.priviza.rheinwerk_reader.navigation.ui.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookContainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectFragmentTest extends RobolectricTestBase {

    @Test
    public void theSelectButtonListsTheWholeLibraryToTickAndBackReturnsToIt() throws Exception {
        AppCompatActivity main = (AppCompatActivity) loginAs("reader@example.com", "reader123");
        main.findViewById(R.id.library_select).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SelectFragment);
        assertEquals("Select books", main.getSupportActionBar().getTitle().toString());
        // The fragment's root view is the RecyclerView itself.
        RecyclerView rows = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(5, rows.getAdapter().getItemCount());

        View row = rows.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.card_info_book_size)).getText().toString().endsWith("KB"));
        row.findViewById(R.id.select_view).performClick();
        assertEquals(R.drawable.select_active_white,
                shadowOf(row.findViewById(R.id.img_selected).getBackground()).getCreatedFromResId());
        // the row reused for another book shows that book's selection, and this one's again
        RecyclerView.Adapter adapter = rows.getAdapter();
        // Rebinding the same holder to book 1 must show the inactive drawable and back to book 0
        // the active one, so the selection is kept per book and not in the reused row view.
        adapter.onBindViewHolder(rows.getChildViewHolder(row), 1);
        assertEquals(R.drawable.select_inactive_black,
                shadowOf(row.findViewById(R.id.img_selected).getBackground()).getCreatedFromResId());
        adapter.onBindViewHolder(rows.getChildViewHolder(row), 0);
        assertEquals(R.drawable.select_active_white,
                shadowOf(row.findViewById(R.id.img_selected).getBackground()).getCreatedFromResId());

        // Back leaves select mode and shows the library fragment again.
        main.onBackPressed();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EbookContainFragment);
    }
}
