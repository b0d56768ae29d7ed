/*
 * Verifies how reading lists and their books are synchronised between Room and the server,
 * including the SyncStatus rules. FavoriteSyncDown pulls the server's lists into Room,
 * FavoriteSyncUp's connectors send rows marked NEEDS_SYNC or DELETED, and each row's status
 * records whether it still has to be sent. local renders Room's lists as a sorted string and
 * server renders the server's lists the same way, so each assertion compares a whole state. Room
 * work runs through inBackground because Room refuses queries on the main thread by default.
 */
package com.priviza.rheinwerk_reader.navigation.roomsync.favorite;

import static com.priviza.rheinwerk_reader.room.favorite.SyncStatus.ALL_SYNCED;
import static com.priviza.rheinwerk_reader.room.favorite.SyncStatus.DELETED;
import static com.priviza.rheinwerk_reader.room.favorite.SyncStatus.NEEDS_SYNC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.priviza.rheinwerk_reader.mod.models.favorite.FavoriteResponse;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.ReadingListTestBase;
import com.priviza.rheinwerk_reader.room.AppDatabase;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao;
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook;
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteSyncBook;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncDownList;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncUpList;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/** Room follows the server's reading lists, and what changed on the device goes up; the SyncStatus rules. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSyncTest extends ReadingListTestBase {

    @Test
    public void listsFromOtherDevicesArriveWithTheSyncAfterLoginAndWhenTheTabOpens() throws Exception {
        login();
        int web = serverList("Web", 102);
        // Relaunching after login runs the first sync, which must bring the server's list into
        // Room and mark its book as a favourite in the library table.
        main = (FragmentActivity) relaunch();
        assertEquals("{Web=[102 ALL_SYNCED]}", local());
        assertTrue(LibraryTable.getEbook(102).isFavoriten());

        // The list is deleted on the server and another is created there, and opening the tab
        // triggers a sync that replaces the local list and updates the favourite flags of both
        // books.
        api().deleteFavoriteList(token(), String.valueOf(web)).blockingFirst();
        serverList("Phone", 101);
        openReadingLists();
        idleMainUntil(() -> local().equals("{Phone=[101 ALL_SYNCED]}"));
        assertFalse(LibraryTable.getEbook(102).isFavoriten());
        assertTrue(LibraryTable.getEbook(101).isFavoriten());
    }

    @Test
    public void downSyncTakesTheServersStateButKeepsWhatIsStillToBeSent() throws Exception {
        login();
        // The up-sync connectors are closed first, so the pending rows written below stay local
        // while the down-sync runs.
        new FavoriteSyncUp().getDatabaseConnectorManager().closeDatabaseConnectors();
        int renamedThere = serverList("Renamed there", 101, 102);
        int renamedHere = serverList("Old title");
        serverList("New", 105);
        inBackground(() -> {
            FavoriteUiDao ui = AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).favoriteUiDao();
            // Each local list sets up one case: list 1 is synced but has the old title, list 2 was
            // renamed here and not sent, list 3 points at a server id that does not exist, and
            // list 4 was never sent.
            dao().addFavoriteList(new FavoriteSyncDownList(1, renamedThere, 1006, "Old title", "", ALL_SYNCED));
            dao().addFavoriteList(new FavoriteSyncDownList(2, renamedHere, 1006, "Renamed here", "", NEEDS_SYNC));
            dao().addFavoriteList(new FavoriteSyncDownList(3, renamedHere + 1000, 1006, "Deleted there", "", ALL_SYNCED));
            ui.addFavoriteList(new FavoriteSyncUpList(4, "Not sent yet", NEEDS_SYNC));
            // List 1's books: 101 added here and pending, 102 removed here and pending, 105 synced
            // although the server's list holds only 101 and 102. List 2 has 105 pending.
            dao().addFavoriteBook(new FavoriteBook(1, 101, NEEDS_SYNC, null));
            dao().addFavoriteBook(new FavoriteBook(1, 102, DELETED, null));
            dao().addFavoriteBook(new FavoriteBook(1, 105, ALL_SYNCED, null));
            dao().addFavoriteBook(new FavoriteBook(2, 105, NEEDS_SYNC, null));
            return new FavoriteSyncDown().observe(token()).blockingFirst();
        });
        // Result: the synced list takes the server's title, the pending rename keeps its own
        // title, the list missing on the server is dropped, the unsent list stays, and the
        // server's new list arrives. In list 1, 101 (now on the server) becomes synced, 102 stays
        // marked deleted, and synced 105 is dropped. The pending 105 in the renamed list survives.
        assertEquals("{New=[105 ALL_SYNCED], Not sent yet=[], Renamed here=[105 NEEDS_SYNC],"
                + " Renamed there=[101 ALL_SYNCED, 102 DELETED]}", local());
    }

    @Test
    public void connectorsSendWhatIsPendingAndMarkItSyncedOnlyWhenTheServerTookIt() throws Exception {
        login();
        serverList("Kept", 101, 102);
        inBackground(() -> new FavoriteSyncDown().observe(token()).blockingFirst());
        assertEquals("{Kept=[101 ALL_SYNCED, 102 ALL_SYNCED]}", local());
        inBackground(() -> {
            FavoriteUiDao ui = AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).favoriteUiDao();
            // kept is the local client id of the one synced list, and the pending book changes
            // below attach to it.
            int kept = dao().getAllFavoriteListsImmediate().get(0).getClientId();
            // The returned row id becomes the client id of a new list that the server does not
            // have yet.
            int waiting = (int) ui.addFavoriteList(new FavoriteSyncUpList(0, "Waiting", NEEDS_SYNC));
            // Pending changes: add 105 to the new list, re-add 101 to the kept list, remove 102,
            // remove 105 (which was never in it), and add 106.
            ui.updateFavoriteBooksForState(Arrays.asList(new FavoriteSyncBook(waiting, 105, NEEDS_SYNC),
                    new FavoriteSyncBook(kept, 101, NEEDS_SYNC), new FavoriteSyncBook(kept, 102, DELETED),
                    new FavoriteSyncBook(kept, 105, DELETED), new FavoriteSyncBook(kept, 106, NEEDS_SYNC)));
            // A list that is created and marked deleted in one transaction must never reach the
            // server, and neither final state shows it.
            AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).runInTransaction(() -> {
                int never = (int) ui.addFavoriteList(new FavoriteSyncUpList(0, "Never sent", NEEDS_SYNC));
                ui.updateFavoriteList(new FavoriteSyncUpList(never, "", DELETED));
            });
            return null;
        });
        // 106 is not the user's book: the server refuses it, and it stays to be sent
        idleMainUntil(() -> local().equals("{Kept=[101 ALL_SYNCED, 106 NEEDS_SYNC], Waiting=[105 ALL_SYNCED]}"));
        // On the server, 102 is gone from the kept list, the new list holds 105, and no "Never
        // sent" list exists.
        idleMainUntil(() -> server().equals("{Kept=[101], Waiting=[105]}"));
    }

    /** Lists by title with their books and states, as Room holds them. */
    private static String local() {
        return inBackground(() -> {
            // The TreeMap orders lists by title and each book list is sorted, so the string does
            // not depend on the order in which Room returns rows.
            TreeMap<String, List<String>> lists = new TreeMap<>();
            for (FavoriteList list : dao().getAllFavoriteListsImmediate()) {
                List<String> books = new ArrayList<>();
                for (FavoriteBook book : dao().getFavoriteBooksImmediate(list.getClientId())) books.add(book.getBookId() + " " + book.getSyncStatus());
                Collections.sort(books);
                lists.put(list.getTitle(), books);
            }
            return lists.toString();
        });
    }

    private static String server() {
        // Same shape as local, but item lists are kept as the server returns them, in the server's
        // order.
        TreeMap<String, Object> lists = new TreeMap<>();
        for (FavoriteResponse list : serverLists()) lists.put(list.getTitle(), list.getItems());
        return lists.toString();
    }
}
