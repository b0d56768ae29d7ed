/*
 * Shared fixture for reading-list tests. It seeds and inspects the logged-in user's lists directly
 * on the test server through the app's API client and stored access token. It switches the app's
 * request host to simulate having no connection, and runs Room queries on a background thread. It
 * also finds the reading-list fragment, its picker, dialogs and rows in MainActivity. login sets
 * main, which all view helpers search. Teardown deletes every server list of the user while an
 * activity exists, then resets activities and singletons and restores the server host.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.mod.aping.api.network.HostSelectionInterceptor;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.mod.models.favorite.AddFavoriteRequest;
import com.priviza.rheinwerk_reader.mod.models.favorite.FavoriteResponse;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.customsort.ItemMoveCallback;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.customsort.MovableAdapter;
import com.priviza.rheinwerk_reader.room.AppDatabase;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reading lists of the stand-in's user lists@example.com, driven through MainActivity; the user's lists on the
 * stand-in are removed after each test.
 */
public abstract class ReadingListTestBase extends RobolectricTestBase {
    /**
     * A single thread runs the Room calls one at a time and off the main thread; it is shared by
     * all tests.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    protected FragmentActivity main;

    @After
    @Override
    public void tearDownActivitiesAndSingletons() throws Exception {
        // Cleanup runs only after a login, since the server calls need the stored token.
        if (main != null) {
            for (FavoriteResponse list : serverLists()) api().deleteFavoriteList(token(), String.valueOf(list.getId())).blockingFirst();
        }
        super.tearDownActivitiesAndSingletons();
        // The host is reset last, so the next test starts online even if this one ended offline.
        offline(false);
    }

    protected void login() throws Exception {
        main = (FragmentActivity) loginAs("lists@example.com", "reader123");
    }

    protected static ApiService api() {
        // A new client is built on each call, pointing at the server given by the reader.server
        // system property with /v1/ appended.
        return ApiClient.getRetrofitClient(System.getProperty("reader.server") + "/v1/").create(ApiService.class);
    }

    protected static String token() {
        return new DataManager(RuntimeEnvironment.getApplication()).getAccessToken();
    }

    /** A list made on another device. */
    protected static int serverList(String title, int... bookIds) {
        // Each call blocks until the server answers; books are added in the order given, which
        // sets the list's custom order.
        int id = api().addFavoriteList(token(), new FavoriteResponse(null, null, title, null, null)).blockingFirst().getId();
        for (int bookId : bookIds) api().addFavoriteToList(token(), String.valueOf(id), new AddFavoriteRequest(bookId)).blockingFirst();
        return id;
    }

    protected static List<FavoriteResponse> serverLists() {
        return api().getFavoriteLists(token()).blockingFirst();
    }

    /** The device has no connection: the app's requests fail (nothing listens there). */
    protected static void offline(boolean offline) {
        // Passing the reader.server property restores normal requests.
        HostSelectionInterceptor.getInstance(offline ? "http://[::1]/" : System.getProperty("reader.server"));
    }

    /** Room refuses the main thread. */
    protected static <T> T inBackground(Callable<T> call) {
        try {
            return BACKGROUND.submit(call).get();
        } catch (Exception e) {
            // Wrapping the failure in AssertionError makes the test fail with the cause attached.
            throw new AssertionError(e);
        }
    }

    protected static FavoriteApiDao dao() {
        return AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).favoriteApiDao();
    }

    protected ReadingListFragment openReadingLists() throws Exception {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Going through item 0 first makes the move to item 1 a real page change, even if the
        // pager already shows that page.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(1, false);
        settle();
        // The tab is a child of a top-level fragment, so the search goes two levels deep.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof ReadingListFragment) return (ReadingListFragment) child;
            }
        }
        throw new AssertionError("no reading lists tab");
    }

    protected String shownList() {
        return ((TextView) main.findViewById(R.id.favorite_select)).getText().toString();
    }

    protected static List<String> books(ReadingListFragment lists) {
        List<String> titles = new ArrayList<>();
        // While the empty layout is visible, the result is empty whatever the adapter still holds.
        if (lists.requireView().findViewById(R.id.layout_empty).getVisibility() != View.VISIBLE) {
            RecyclerView rows = lists.requireView().findViewById(R.id.rcv_books);
            // Titles come from the adapter's data, so rows not laid out are included.
            for (Ebook ebook : ((ReadingListAdapter) rows.getAdapter()).getEbookList()) titles.add(ebook.getTitle());
        }
        return titles;
    }

    /** Opens the list picker in the toolbar; returns its rows. */
    protected RecyclerView picker(ReadingListFragment lists) throws Exception {
        main.findViewById(R.id.favorite_dropdown_select).performClick();
        // The picker is a child of the tab's fragment, not of the activity; one more idle pass
        // lets its rows be laid out.
        idleMainUntil(() -> lists.getChildFragmentManager().findFragmentByTag("FavoriteDropdownDialog") != null);
        idleMain();
        return pickerDialog(lists).requireDialog().findViewById(R.id.recycle_favorite);
    }

    protected static DialogFragment pickerDialog(ReadingListFragment lists) {
        return (DialogFragment) lists.getChildFragmentManager().findFragmentByTag("FavoriteDropdownDialog");
    }

    protected static List<String> titles(RecyclerView rows, int textId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) titles.add(((TextView) rows.getChildAt(i).findViewById(textId)).getText().toString());
        return titles;
    }

    protected static View row(RecyclerView rows, String title) {
        // Returns null when no laid-out row has that title.
        return rows.getChildAt(titles(rows, R.id.title_favorite).indexOf(title));
    }

    /** A dialog that MainActivity opened for an event. */
    protected AlertDialog dialog(String tag) throws Exception {
        idleMainUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        idleMain();
        // These dialogs belong to the activity's fragment manager and are found by tag.
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    /** What ItemTouchHelper does while a row is dragged down over the next ones. */
    protected static void drag(RecyclerView rows, int from, int to) {
        // Each step moves the row at i onto i+1, so a drag from 0 to 2 calls onMove(0,1) and then
        // onMove(1,2). The flags check fails if dragging is not allowed. The short idle lets the
        // holders sit at their new positions, and the final wait lets the move finish.
        ItemMoveCallback callback = new ItemMoveCallback((MovableAdapter) rows.getAdapter());
        for (int i = from; i < to; i++) {
            idleMainFor(50);
            RecyclerView.ViewHolder dragged = rows.findViewHolderForAdapterPosition(i);
            assertTrue(callback.getMovementFlags(rows, dragged) != 0);
            callback.onMove(rows, dragged, rows.findViewHolderForAdapterPosition(i + 1));
        }
        idleMainFor(500);
    }
}
