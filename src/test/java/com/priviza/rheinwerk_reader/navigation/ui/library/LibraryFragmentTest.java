/*
 * Library tab tests for an account whose library holds five books, covering topic filtering from
 * the dropdown, each sort option, and pull-to-refresh. A sort choice must survive a restart
 * through SyncActivity, and a pull must log in again and reload. The static helpers titles, sorted
 * and tapTopic are shared with LibraryRulesTest. After each test the sort goes back to last read
 * and the last-read table is cleared, so no order carries into the next test.
 */
package com.priviza.rheinwerk_reader.navigation.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncActivity;
import com.priviza.rheinwerk_reader.navigation.util.LibrarySortType;
import com.priviza.rheinwerk_reader.utility.download.datamanager.sqlite.EbookDbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest extends RobolectricTestBase {

    /**
     * Reads the adapter's list, so the result holds every book in display order, including rows
     * off screen.
     */
    public static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView books = activity.findViewById(R.id.rcv_books);
        for (Ebook ebook : ((BaseEbookAdapter) books.getAdapter()).getEbookList()) titles.add(ebook.getTitle());
        return titles;
    }

    static List<String> sorted(List<String> list) {
        // Sorts in place and returns the same list; callers pass a fresh list.
        Collections.sort(list);
        return list;
    }

    static void tapTopic(RecyclerView topics, String title) {
        // Only laid-out rows are searched; the idle after the click lets the next topic level
        // appear.
        for (int i = 0; i < topics.getChildCount(); i++) {
            if (((TextView) topics.getChildAt(i).findViewById(R.id.title_topic)).getText().toString().equals(title)) {
                topics.getChildAt(i).performClick();
                idleMain();
                return;
            }
        }
        throw new AssertionError("no topic " + title);
    }

    @After
    public void defaultSortAndNoLastRead() {
        LibrarySortType.setSortType(R.id.sort_last_read);
        EbookDbAdapter.getDatabase().delete(EbookDbAdapter.TABLE_LAST_READ, null, null);
    }

    @Test
    public void theLibraryListsTheStandInsBooksAndATopicFromTheDropdownNarrowsThem() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        // Sorted first, because the shown order depends on the current sort.
        assertEquals(Arrays.asList("Clean Code in Practice", "Java for Beginners", "Linux Administration",
                "Modern Web Development", "Networking Essentials"), sorted(titles(main)));

        main.findViewById(R.id.linear_topic).performClick();
        idleMain();
        Dialog dropdown = ShadowDialog.getLatestDialog();
        RecyclerView topics = dropdown.findViewById(R.id.recycle_topics);
        // Tapping a parent topic opens its children, and tapping a leaf selects it.
        tapTopic(topics, "Programming");
        tapTopic(topics, "Java");
        settle();
        assertEquals("Java", ((TextView) main.findViewById(R.id.title_select)).getText().toString());
        assertEquals(Arrays.asList("Clean Code in Practice", "Java for Beginners"), sorted(titles(main)));
    }

    @Test
    public void eachSortOrdersTheLibraryAndTheChoiceSurvivesARestart() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        // Marks book 103, Linux Administration, as just read, so the last-read sort puts it first.
        new DataManager(main).createLastRead(103, "", System.currentTimeMillis()).blockingGet();
        Toolbar toolbar = main.findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.sort_last_read, 0);
        assertEquals("Linux Administration", titles(main).get(0));
        toolbar.getMenu().performIdentifierAction(R.id.sort_title, 0);
        assertEquals(Arrays.asList("Clean Code in Practice", "Java for Beginners", "Linux Administration",
                "Modern Web Development", "Networking Essentials"), titles(main));
        toolbar.getMenu().performIdentifierAction(R.id.sort_public_date, 0);
        List<String> byDate = Arrays.asList("Modern Web Development", "Networking Essentials", "Java for Beginners",
                "Linux Administration", "Clean Code in Practice");
        assertEquals(byDate, titles(main));

        // Starting SyncActivity and finishing main leads to a new main screen, which must keep the
        // date sort.
        SyncActivity.startSyncActivity(main, null, null);
        main.finish();
        Activity restarted = follow(main);
        assertNotEquals(main, restarted);
        assertEquals(byDate, titles(restarted));
    }

    @Test
    public void pullingTheListDownLogsInAgainAndReloadsTheLibrary() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        DataManager dataManager = new DataManager(main);
        String token = dataManager.getAccessToken();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);

        // A drag from y=10 down to 450 in 30-pixel steps over 500 ms, far enough to start a
        // refresh.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 450; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 450, 0));
        assertTrue(swipe.isRefreshing());
        // The gesture ends in a view animation whose end calls the listener; Robolectric performs no draw pass
        // with a frame time, so that animation never ends: call the listener that the fragment set, as it would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        // A changed access token shows that the refresh logged in again.
        idleMainUntil(() -> !token.equals(dataManager.getAccessToken()) && !swipe.isRefreshing());
        settle();
        // All five books are back and the empty layout is hidden.
        assertEquals(5, titles(main).size());
        assertEquals(View.GONE, main.findViewById(R.id.layout_empty).getVisibility());
    }
}
