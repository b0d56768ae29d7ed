/*
 * Logs in, opens SearchActivity from the library toolbar's search item, submits a keyword through
 * the search field's done action and reads the result titles from the adapter's ebook list. One
 * test checks the order of hits by relevance and then by publication date. The other checks the
 * empty state for a keyword without hits and the offline dialog when there is no network.
 */
package com.priviza.rheinwerk_reader.navigation.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends RobolectricTestBase {

    /** Logs in, opens the search from the library's menu and searches for the keyword. */
    private SearchActivity searchFor(String keyword) throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        // follow returns the screen started from the library; the cast fails if it is not
        // SearchActivity.
        SearchActivity search = (SearchActivity) follow(main);
        search(search, keyword);
        return search;
    }

    private static void search(SearchActivity search, String keyword) throws Exception {
        EditText field = search.findViewById(R.id.ed_search);
        field.setText(keyword);
        // The done action on the field is what submits the search; a text change alone does not.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    private static List<String> results(SearchActivity search) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = search.findViewById(R.id.search_recycler_view);
        // Reads the adapter's data list, not the laid-out rows, so every hit counts even if it is
        // off screen.
        for (Ebook ebook : ((BaseEbookAdapter) list.getAdapter()).getEbookList()) titles.add(ebook.getTitle());
        return titles;
    }

    @Test
    public void aTitleSearchFindsTheBooksByRelevanceAndByPublicationDate() throws Exception {
        SearchActivity search = searchFor("java");
        // Results arrive asynchronously; waiting for two titles before comparing avoids reading a
        // half-filled list.
        idleMainUntil(() -> results(search).size() == 2);
        assertEquals(Arrays.asList("Java for Beginners", "Modern Web Development"), results(search));

        ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.public_date, 0);
        // The list stays at two items when sorted by date, so the wait is on the new first title.
        idleMainUntil(() -> results(search).get(0).equals("Modern Web Development"));
        assertEquals(Arrays.asList("Modern Web Development", "Java for Beginners"), results(search));
    }

    @Test
    public void noHitShowsTheEmptyStateAndOfflineTheSearchIsRefusedWithADialog() throws Exception {
        SearchActivity search = searchFor("cooking");
        idleMainUntil(() -> search.findViewById(R.id.search_layout_empty).isShown());

        // A null active network makes the app see itself offline before the next search.
        shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(search, "linux");
        // The offline dialog is found by a tag equal to the offline title string, and the empty
        // state from the earlier search stays visible.
        assertNotNull(search.getSupportFragmentManager().findFragmentByTag(search.getString(R.string.search_offline_title)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout_empty).getVisibility());
    }
}
