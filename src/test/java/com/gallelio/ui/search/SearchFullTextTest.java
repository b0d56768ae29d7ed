/*
 * Tests full-text search from the reader on a downloaded book. It covers hits grouped under
 * chapter titles, a tap that opens the hit's chapter, and a query and results that survive a
 * return and a recreation. It ends with the contents menu leading back to the first chapter. The
 * search activity is built from the intent the reader starts, and its result is handed to the
 * reader by hand.
 */
package com.gallelio.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.gallelio.ReaderTestBase;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.priviza.rheinwerk_reader.navigation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchFullTextTest extends ReaderTestBase {

    private SearchFullTextActivity openSearch(FolioActivity reader) {
        menu(reader, R.string.folio_search);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tracked so that the base class destroys it after the test.
        SearchFullTextActivity search = track(Robolectric.buildActivity(SearchFullTextActivity.class, started).setup());
        idleMain();
        return search;
    }

    private static String row(RecyclerView list, int position) {
        // Robolectric lays nothing out by itself; measuring at 1080 by 2000 px creates view
        // holders for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_view)).getText().toString();
    }

    @Test
    public void aWordFoundInTheDownloadedBookListsItsHitsByChapterATapJumpsThereAndTheContentsLeadBack() throws Exception {
        library("reader@example.com", false);
        download(106);
        FolioActivity reader = read(106);
        SearchFullTextActivity search = openSearch(reader);
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("read", true);
        RecyclerView hits = search.findViewById(R.id.search_recycler_view);
        // Five rows are expected: two chapter titles, each followed by one hit, then a summary row
        // with the count 2.
        idleMainUntil(() -> hits.getAdapter().getItemCount() == 5);
        assertEquals("Names", row(hits, 0));
        assertTrue(row(hits, 1).contains("tell the reader"));
        assertEquals("Small Functions", row(hits, 2));
        assertTrue(row(hits, 3).contains("easier to read"));
        assertEquals(search.getString(R.string.search_number_result_text, 2), row(hits, 4));

        // Tapping the hit under Small Functions ends the search with a result.
        hits.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.text_view).performClick();
        assertTrue(search.isFinishing());
        // Robolectric does not route results between activities built separately, so the search's
        // result code and intent go straight to the reader.
        shadowOf(reader).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idleMainUntil(() -> page(reader).startsWith("Small Functions"));
        // The page script ends by marking the query in the page.
        assertTrue(pageScript(reader).endsWith("folioSearch(\"read\",1);"));

        // back in the search, also once the system has made it again, the query and hits are kept; clearing the
        // query takes the mark off the page
        search = recreate(openSearch(reader));
        SearchView query = search.findViewById(R.id.search_view);
        assertEquals("read", query.getQuery().toString());
        assertEquals(5, ((RecyclerView) search.findViewById(R.id.search_recycler_view)).getAdapter().getItemCount());
        // An empty query, without submitting it, clears the mark from the page.
        query.setQuery("", false);
        idleMain();
        assertFalse(pageScript(reader).contains("folioSearch"));

        menu(reader, R.string.folio_contents);
        // Item 0 of the contents is the first chapter, Names.
        pick(0);
        idleMainUntil(() -> page(reader).startsWith("Names"));
    }
}
