/*
 * Dialog where the user ticks which favorite lists should contain a given book. onCreate takes the
 * book and any unsaved ticks from the saved state, or only the book from the arguments. When the
 * dialog is shown, it observes the DAO's lists for that book and feeds them to the adapter,
 * keeping ticks the user already changed. Saving sets the book's favorite flag, posts
 * UpdateFavoriteStatusEvent, updates the library connector, and writes one sync row per list. The
 * neutral button posts FavoriteCreateEvent and leaves the dialog open.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.entry

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.ViewModelProvider

import com.gallelio.util.DialogFactory
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook
import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.R
import com.priviza.rheinwerk_reader.navigation.event.UpdateFavoriteStatusEvent
import com.priviza.rheinwerk_reader.navigation.ui.favorite.ReadingListPresenter
import com.priviza.rheinwerk_reader.navigation.ui.favorite.create.FavoriteCreateEvent
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBookFavoriteList
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBookLibraryConnector
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteSyncBook

import java.util.ArrayList

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class FavoriteEntryDialogFragment: AppCompatDialogFragment() {

    @Inject
    lateinit var favoriteDao: FavoriteUiDao

    /**
     * Book whose list membership is edited; while it is null, saveFavorites does nothing.
     */
    private var ebook: Ebook? = null

    /**
     * Holds the shown lists and their current, not yet saved, ticks.
     */
    private var adapter: FavoriteEntryListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.getAppComponent().inject(this)

        when {
            savedInstanceState != null -> {
                ebook = savedInstanceState.getParcelable("FAVORITES_CHANGE_BOOK")

                // A missing item list restores as empty; the DAO data then fills it once the
                // dialog is shown.
                adapter = FavoriteEntryListAdapter(

                    savedInstanceState.getParcelableArrayList("FAVORITES_CHANGE_INTERMEDIATE") ?: emptyList()
                )
            }
            arguments != null -> {
                ebook = arguments
                    ?.getParcelable("FAVORITES_CHANGE_BOOK")

                adapter = FavoriteEntryListAdapter()
            }
            else -> {
                // Without a book there is nothing to show, so the dialog closes and further setup
                // is skipped.
                Timber.e("No arguments or savedInstanceState provided to FavoritePopupDialog.")

                dismissAllowingStateLoss()

                return
            }
        }

        val readingListPresenter = ViewModelProvider(this)
            .get(ReadingListPresenter::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = DialogFactory.getDialogBuilder(context)
            .setTitle(R.string.add_item_favorite_list)
            .setAdapter(adapter, null)
            .setNegativeButton(R.string.cancel) { _, _ ->
                dismiss()
            }
            .setPositiveButton(R.string.save_favorite) { _, _ ->
                saveFavorites()

                dismiss()
            }
            .setNeutralButton(R.string.add_favorite_list_short, null)
            .setCancelable(true)
            .create()

        // The neutral button is wired here so that clicking it does not close the dialog
        dialog.setOnShowListener {
            // The button only exists after the dialog is shown, which is why it is looked up in
            // this listener.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener {
                    EventBus.getDefault().post(FavoriteCreateEvent)
                }

            loadLiveData()
        }

        return dialog
    }

    private fun loadLiveData() {
        favoriteDao
            .getFavoriteListsForBookCustomSorted(ebook?.id ?: -1)
            .observe(this) { list ->
                handleFavoriteBookList(list)
            }
    }

    private fun handleFavoriteBookList(list: List<FavoriteBookFavoriteList>) {
        // Lists already shown keep the tick the user gave them and has not saved yet, also in a
        // dialog restored after recreation.
        val shown = adapter?.itemList.orEmpty().associate { it.id to it.containsBook }
        // Example: if list 5 is shown ticked and the DAO still reports it without the book, it
        // stays ticked; a list 7 that was not shown yet takes the DAO's value.
        adapter?.updateList(list.map(::mapFavoriteList).onEach { item -> shown[item.id]?.let { item.containsBook = it } })
    }

    private fun mapFavoriteList(favoriteList: FavoriteBookFavoriteList): FavoriteEntryListItem {
        return FavoriteEntryListItem(
            title = favoriteList.favoriteList.title,
            containsBook = favoriteList.favoriteBookId != null,
            id = favoriteList.favoriteList.clientId
        )
    }

    private fun saveFavorites() {
        ebook?.let { ebook ->
            ebook.isFavoriten = adapter?.itemList?.any { it.containsBook } ?: ebook.isFavoriten

            EventBus
                .getDefault()
                .post(UpdateFavoriteStatusEvent(ebook))

            FavoriteBookLibraryConnector.handleIsFavorite(ebook)

            // Every shown list gets a row: ticked lists are marked NEEDS_SYNC, and unticked ones
            // DELETED, so removing a tick marks the book for removal from that list.
            val bookStates = adapter?.itemList?.map { item ->
                FavoriteSyncBook(
                    bookId = ebook.id,
                    favoriteListId = item.id,
                    syncStatus = when (item.containsBook) {
                        true -> SyncStatus.NEEDS_SYNC
                        false -> SyncStatus.DELETED
                    }
                )
            }

            if (bookStates != null) {
                favoriteDao.updateFavoriteBooksForState(bookStates)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The book and the unsaved ticks are saved so onCreate can rebuild the adapter; the ticks
        // are copied into an ArrayList because the bundle call needs one, and become an empty list
        // without an adapter.
        outState.putParcelable("FAVORITES_CHANGE_BOOK", ebook)
        outState.putParcelableArrayList(
            "FAVORITES_CHANGE_INTERMEDIATE",
            adapter?.itemList?.let { ArrayList(it) } ?: ArrayList<FavoriteEntryListItem>(0)
        )
    }
}
