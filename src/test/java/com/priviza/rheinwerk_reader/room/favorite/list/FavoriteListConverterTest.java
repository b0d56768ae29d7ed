/*
 * Robolectric test of how Room stores SyncStatus for favourite lists and books. It fills an
 * in-memory AppDatabase with one list and one book for each status, reads them back, and runs the
 * DAO queries that filter on the status text to check which rows each one returns.
 */
package com.priviza.rheinwerk_reader.room.favorite.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.room.Room;

import com.priviza.rheinwerk_reader.room.AppDatabase;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao;
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus;
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteListConverterTest {

    /**
     * Every status is stored as the text that the DAO queries compare with ('ALL_SYNCED',
     * 'DELETED') and comes back as the same status.
     */
    @Test
    public void everySyncStatusIsStoredAsTheTextTheQueriesFilterOn() {
        // In-memory, so nothing outlives the test. Robolectric runs the test on the main thread,
        // and Room refuses queries there without allowMainThreadQueries.
        AppDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        try {
            FavoriteApiDao dao = db.favoriteApiDao();
            for (SyncStatus status : SyncStatus.values()) {
                // Ids start at 1, so list n holds the status whose ordinal is n − 1; the expected
                // ids below are built the same way.
                int listId = status.ordinal() + 1;
                // The title is set to the status name so that the read-back can be checked against
                // it. Every list holds the same book, 7, with the list's own status.
                dao.addFavoriteList(new FavoriteSyncDownList(listId, 100 + listId, 1, status.name(), "2024-01-01", status));
                dao.addFavoriteBook(new FavoriteBook(listId, 7, status, null));
            }

            for (FavoriteList list : dao.getAllFavoriteListsImmediate()) {
                assertEquals(list.getTitle(), list.getListSyncStatus().name());
                // A book must come back with the status it was stored with, which here is its
                // list's status.
                assertEquals(list.getListSyncStatus(), dao.getFavoriteBooksImmediate(list.getClientId()).get(0).getSyncStatus());
            }
            // NOT LIKE 'ALL_SYNCED': what the connectors push
            List<SyncStatus> pendingLists = new ArrayList<>();
            for (FavoriteList list : dao.getFavoriteListNeedsToSync().blockingFirst()) {
                pendingLists.add(list.getListSyncStatus());
            }
            assertEquals(new HashSet<>(Arrays.asList(SyncStatus.NEEDS_SYNC, SyncStatus.DELETED)), new HashSet<>(pendingLists));
            // Two pending books, one for each status other than ALL_SYNCED, matching the two
            // pending lists.
            assertEquals(2, dao.getFavoriteBookNeedsToSync().blockingFirst().size());
            // NOT LIKE 'DELETED' (the UI DAO's SQL): the lists that still hold the book
            List<Integer> active = db.favoriteUiDao().getActiveFavoriteListsForBookImmediate(7);
            // Book 7 is still in the NEEDS_SYNC and ALL_SYNCED lists; the list where its entry is
            // DELETED is left out.
            assertEquals(new HashSet<>(Arrays.asList(SyncStatus.NEEDS_SYNC.ordinal() + 1, SyncStatus.ALL_SYNCED.ordinal() + 1)),
                    new HashSet<>(active));
        } finally {
            // Closed in finally, so a failing assertion still releases the database.
            db.close();
        }
    }
}
