/*
 * Tests for the reading-list tab of MainActivity under Robolectric. Each test logs in, seeds lists
 * and their books on the server through the base class, and opens the tab. It then drives the
 * toolbar list picker, the row popup menus and the dialogs that MainActivity shows. Because saving
 * and syncing run asynchronously, each test waits with idleMainUntil until the screen, the local
 * Room data or the server lists reach the expected state. The field main is reassigned whenever
 * the activity is recreated or relaunched, so the helpers at the end always search the current
 * activity's views.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.priviza.rheinwerk_reader.mod.models.favorite.FavoriteResponse;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LastReadTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;

/** The reading-list tab, its list picker and the dialogs that MainActivity opens for it. */
@RunWith(RobolectricTestRunner.class)
public class ReadingListTest extends ReadingListTestBase {

    @Test
    public void theTabShowsTheSelectedListsBooksAndThePickerSwitchesLists() throws Exception {
        login();
        serverList("Favourites", 101, 102);
        serverList("To read", 105);
        ReadingListFragment lists = openReadingLists();
        idleMainUntil(() -> !books(lists).isEmpty());
        // Book 105 shows as Networking Essentials, and books 101 and 102 show as the two other
        // titles, as the seeded ids above give.
        List<String> toRead = Arrays.asList("Networking Essentials"), favourites = Arrays.asList("Java for Beginners", "Modern Web Development");
        // Which list the tab opens with is not fixed, so the expected titles follow whatever name
        // the toolbar shows.
        assertEquals(shownList().equals("To read") ? toRead : favourites, books(lists));

        // Choosing the list that is not shown makes the click a real switch, not a reselection.
        String other = shownList().equals("To read") ? "Favourites" : "To read";
        row(picker(lists), other).performClick();
        // The switch completes after the click returns, so the books are read only once the
        // toolbar title has changed.
        idleMainUntil(() -> shownList().equals(other));
        assertEquals(other.equals("To read") ? toRead : favourites, books(lists));
    }

    @Test
    public void aListNeedsANameAndOneCreatedOfflineGetsItsServerIdOnTheNextSync() throws Exception {
        login();
        ReadingListFragment lists = openReadingLists();
        // Going offline before creating keeps the new list from reaching the server, so it must
        // stay pending locally.
        offline(true);
        RecyclerView rows = picker(lists);
        // The add row inside the picker dialog opens the create dialog tagged FavoriteCreatePopup.
        pickerDialog(lists).requireDialog().findViewById(R.id.relative_add_favorite).performClick();
        AlertDialog create = dialog("FavoriteCreatePopup");
        Button save = create.getButton(BUTTON_POSITIVE);
        TextView name = create.findViewById(R.id.create_favorite_input_title);
        // Save stays disabled while the name is empty, and clearing a typed name disables it
        // again.
        assertFalse(save.isEnabled());
        name.setText("Holiday");
        assertTrue(save.isEnabled());
        name.setText("");
        assertFalse(save.isEnabled());
        name.setText("Holiday");
        save.performClick();
        // The new row appears in the picker even though no request could succeed.
        idleMainUntil(() -> titles(rows, R.id.title_favorite).equals(Arrays.asList("Holiday")));
        // The picker is closed and everything settled before the database is read, so no write is
        // still queued.
        pickerDialog(lists).requireDialog().cancel();
        settle();
        // Room refuses the main thread, hence inBackground; get(0) is the only local list, since
        // the picker showed just "Holiday".
        FavoriteList local = inBackground(() -> dao().getAllFavoriteListsImmediate().get(0));
        assertNull(local.getServerId());
        // A missing server id together with NEEDS_SYNC is how the pending list is recorded.
        assertEquals(SyncStatus.NEEDS_SYNC, local.getListSyncStatus());

        offline(false);
        // Coming back online and opening the tab again is what this test expects to upload the
        // pending list.
        openReadingLists();
        idleMainUntil(() -> serverLists().size() == 1);
        FavoriteResponse onServer = serverLists().get(0);
        assertEquals("Holiday", onServer.getTitle());
        // The condition re-reads both the database and the server on each poll, until the local
        // row carries the id the server assigned.
        idleMainUntil(() -> onServer.getId().equals(inBackground(() -> dao().getAllFavoriteListsImmediate().get(0).getServerId())));
    }

    @Test
    public void renamingAListRenamesItOnTheServerAlsoAfterTheScreenIsMadeAgain() throws Exception {
        login();
        serverList("To read", 105);
        ReadingListFragment lists = openReadingLists();
        idleMainUntil(() -> shownList().equals("To read"));
        // Opens the rename dialog from the row's action menu.
        popup(row(picker(lists), "To read"), R.id.menu_favorite_edit);
        AlertDialog rename = dialog("FavoriteChangePopup");
        TextView name = rename.findViewById(R.id.create_favorite_input_title);
        assertEquals("To read", name.getText().toString());
        name.setText("Later");
        // Recreating the activity mid-edit destroys the first dialog, so it is looked up again by
        // tag; the typed text must survive.
        main = recreate(main);
        rename = dialog("FavoriteChangePopup");
        assertEquals("Later", ((TextView) rename.findViewById(R.id.create_favorite_input_title)).getText().toString());
        rename.getButton(BUTTON_POSITIVE).performClick();
        idleMainUntil(() -> shownList().equals("Later"));
        // The rename must reach the server as well as the toolbar title.
        idleMainUntil(() -> "Later".equals(serverLists().get(0).getTitle()));
    }

    @Test
    public void aDeletedListIsDeletedOnTheServerAndTheLastListCannotBeDeleted() throws Exception {
        login();
        serverList("Old", 101);
        serverList("Kept", 102);
        ReadingListFragment lists = openReadingLists();
        RecyclerView rows = picker(lists);
        // Both rows must be laid out before one is found by title.
        idleMainUntil(() -> rows.getChildCount() == 2);
        popup(row(rows, "Old"), R.id.menu_favorite_delete);
        dialog("FavoriteDeletePopup").getButton(BUTTON_POSITIVE).performClick();
        idleMainUntil(() -> titles(rows, R.id.title_favorite).equals(Arrays.asList("Kept")));
        idleMainUntil(() -> serverLists().size() == 1 && serverLists().get(0).getTitle().equals("Kept"));

        // Opens the menu of the only list that is left; its delete item must be hidden.
        row(rows, "Kept").findViewById(R.id.img_favorite_actions).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_favorite_delete).isVisible());
    }

    @Test
    public void listsAreReorderedByDragging() throws Exception {
        login();
        serverList("A");
        serverList("B");
        serverList("C");
        ReadingListFragment lists = openReadingLists();
        RecyclerView rows = picker(lists);
        // Lists appear newest first, so creating A, B, C shows C, B, A.
        idleMainUntil(() -> titles(rows, R.id.title_favorite).equals(Arrays.asList("C", "B", "A")));
        // Dragging row 0 to 2 swaps step by step: C,B,A becomes B,C,A and then B,A,C.
        drag(rows, 0, 2);
        assertEquals(Arrays.asList("B", "A", "C"), titles(rows, R.id.title_favorite));
        // Closing and reopening the picker shows that the new order was stored, not just held by
        // the adapter.
        pickerDialog(lists).requireDialog().cancel();
        idleMain();

        RecyclerView again = picker(lists);
        idleMainUntil(() -> titles(again, R.id.title_favorite).equals(Arrays.asList("B", "A", "C")));
    }

    @Test
    public void aBookAddedToTwoListsShowsInBothAndItsHeartFollows() throws Exception {
        login();
        serverList("Favourites");
        serverList("To read");
        ReadingListFragment lists = openReadingLists();
        idleMainUntil(() -> !shownList().isEmpty());
        // The empty-list button leads to the library, page 0 of the pager, where the book's heart
        // is still inactive.
        lists.requireView().findViewById(R.id.btn_discover_empty_favorite).performClick();
        settle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(R.drawable.ic_favorit_inactive, heart());

        // Ticking both lists and saving fills the heart and adds book 101 to each server list.
        tickAll();
        idleMainUntil(() -> heart() == R.drawable.ic_favorit_active);
        idleMainUntil(() -> serverLists().stream().allMatch(list -> list.getItems().equals(Arrays.asList(101))));
        openReadingLists();
        assertEquals(Arrays.asList("Java for Beginners"), books(lists));
        String other = shownList().equals("To read") ? "Favourites" : "To read";
        // The book must appear in the list that was not shown as well.
        row(picker(lists), other).performClick();
        idleMainUntil(() -> shownList().equals(other));
        assertEquals(Arrays.asList("Java for Beginners"), books(lists));

        showLibrary();
        // Each row click toggles, so ticking both rows again removes the book from both lists and
        // empties the heart.
        tickAll();
        idleMainUntil(() -> heart() == R.drawable.ic_favorit_inactive);
        idleMainUntil(() -> serverLists().stream().allMatch(list -> list.getItems().isEmpty()));
    }

    @Test
    public void ticksNotYetSavedSurviveTheScreenBeingMadeAgain() throws Exception {
        login();
        serverList("Favourites");
        openReadingLists();
        idleMainUntil(() -> !shownList().isEmpty());
        showLibrary();
        javaRow().findViewById(R.id.view_favorite).performClick();
        ListView rows = dialog("FavoriteEntryChangePopup").getListView();
        idleMainUntil(() -> rows.getChildCount() == 1);
        // Ticks the only list without pressing save.
        rows.getChildAt(0).performClick();

        // After recreation the unsaved tick must be restored in the new dialog.
        main = recreate(main);
        ListView restored = dialog("FavoriteEntryChangePopup").getListView();
        idleMainUntil(() -> restored.getChildCount() == 1);
        settle();
        assertTrue(((CheckBox) restored.getChildAt(0).findViewById(R.id.item_favorite_check)).isChecked());
    }

    @Test
    public void aListIsSortedByLastReadTitleOrCustomOrderWhichSurvivesARestart() throws Exception {
        login();
        serverList("Favourites", 102, 101, 105);
        // Marking book 105 as just read puts it first under the default last-read sort.
        LastReadTable.insertLastRead(105, "", System.currentTimeMillis());
        ReadingListFragment lists = openReadingLists();
        idleMainUntil(() -> books(lists).size() == 3);
        assertEquals(Arrays.asList("Networking Essentials", "Java for Beginners", "Modern Web Development"), books(lists));
        shadowOf(main).clickMenuItem(R.id.favorites_sort_title);
        idleMainUntil(() -> books(lists).get(0).equals("Java for Beginners"));
        assertEquals(Arrays.asList("Java for Beginners", "Modern Web Development", "Networking Essentials"), books(lists));

        // The custom order starts as the order the books were added to the server list: 102, 101,
        // 105.
        shadowOf(main).clickMenuItem(R.id.favorites_sort_custom);
        idleMainUntil(() -> books(lists).equals(Arrays.asList("Modern Web Development", "Java for Beginners", "Networking Essentials")));
        // Rows can only be dragged in edit mode; drag asserts this through the movement flags.
        shadowOf(main).clickMenuItem(R.id.menu_favorites_edit);
        // Dragging row 0 to 1 swaps the first two books, giving the custom list below.
        drag(lists.requireView().findViewById(R.id.rcv_books), 0, 1);
        shadowOf(main).clickMenuItem(R.id.menu_favorites_edit_done);
        List<String> custom = Arrays.asList("Java for Beginners", "Modern Web Development", "Networking Essentials");
        assertEquals(custom, books(lists));

        // A full relaunch must keep both the custom sort and the dragged order.
        main = (FragmentActivity) relaunch();
        ReadingListFragment restarted = openReadingLists();
        idleMainUntil(() -> books(restarted).equals(custom));
    }

    /**
     * Opens the row's action menu and runs one of its items as a tap would, through the popup that
     * Robolectric recorded last.
     */
    private static void popup(View row, int itemId) {
        row.findViewById(R.id.img_favorite_actions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Switches to the library page without animation and lets pending work finish.
     */
    private void showLibrary() throws Exception {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        settle();
    }

    /** The library's row of "Java for Beginners". */
    private View javaRow() {
        // The index comes from the laid-out rows' titles, so the book's row must be on screen.
        RecyclerView library = main.findViewById(R.id.rcv_books);
        return library.getChildAt(titles(library, R.id.card_info_book_title).indexOf("Java for Beginners"));
    }

    private int heart() {
        // Robolectric records the resource a drawable was made from; tests compare it with the
        // active and inactive heart drawables.
        return shadowOf(((FavoriteView) javaRow().findViewById(R.id.view_favorite)).getDrawable()).getCreatedFromResId();
    }

    /** Its heart opens the lists dialog; every row is toggled, then saved. */
    private void tickAll() throws Exception {
        javaRow().findViewById(R.id.view_favorite).performClick();
        AlertDialog choose = dialog("FavoriteEntryChangePopup");
        ListView rows = choose.getListView();
        // Waits for exactly two rows, so callers must have two lists; clicking every row toggles
        // each tick, and pressing the positive button saves.
        idleMainUntil(() -> rows.getChildCount() == 2);
        for (int i = 0; i < rows.getChildCount(); i++) rows.getChildAt(i).performClick();
        choose.getButton(BUTTON_POSITIVE).performClick();
    }
}
