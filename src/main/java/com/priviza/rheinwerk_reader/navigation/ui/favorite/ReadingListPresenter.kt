/*
 * Drives the reading-list screen: it keeps a view-state LiveData that holds either a wrapped ebook
 * state or a LiveData of the favorite lists, the selected list and that list's books. A Unit
 * trigger feeds a switchMap over the DAO's ordered lists, so each emission on the trigger rebuilds
 * the pipeline using the sort order current at that moment. The sort order is loaded from and
 * saved to DataManager. An optional remote sync runs off the main thread, and its disposable is
 * kept in the injected composite.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook
import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.FavoriteSync
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookPresenter
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookViewState
import com.priviza.rheinwerk_reader.navigation.ui.favorite.model.FavoriteListViewStateData
import com.priviza.rheinwerk_reader.navigation.ui.favorite.model.ReadingListSortOrder
import com.priviza.rheinwerk_reader.navigation.ui.favorite.model.ReadingListViewState
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSortList

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import javax.inject.Inject

import timber.log.Timber

class ReadingListPresenter() : EbookPresenter() {
    private val viewState = MutableLiveData<ReadingListViewState>()
    /**
     * Starts with Unit so the switchMap produces data on first observation; every later assignment
     * of Unit rebuilds the pipeline.
     */
    private val favoriteListLoadTrigger = MutableLiveData<Unit>(Unit)
    private var currentSortOrder: ReadingListSortOrder

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeSubscription: CompositeDisposable

    val viewStateLiveData: LiveData<ReadingListViewState> = viewState
    val sortOrder: ReadingListSortOrder
        get() = currentSortOrder

    @Inject
    lateinit var favoriteDao: FavoriteUiDao

    val favoriteListLiveData: LiveData<FavoriteListViewStateData>

    init {
        // Injection has to run before the next line, because reading the lateinit dataManager
        // earlier would throw.
        App.getAppComponent().inject(this)
        this.currentSortOrder = dataManager.getLastSelectedFavoriteSortOrder()

        favoriteListLiveData = favoriteListLoadTrigger.switchMap {
            // When DataManager picks no list, a placeholder with id -1 and an empty title is used,
            // so the view data is never built without a selected list.
            favoriteDao.getAllFavoriteListsOrdered().map { listsOfLists ->
                val selectedFavList = dataManager.getLastSelectedFavoriteList(listsOfLists) ?: FavoriteList(-1, title = "")

                // A fresh books LiveData is created for each emission of the list of lists, so it
                // uses the sort order in force at that point.
                val favListBooks = getBookList(selectedFavList)
                FavoriteListViewStateData(listsOfLists, selectedFavList, favListBooks)
            }
        }
    }

    internal fun getBookList(list: FavoriteList): LiveData<List<Ebook>> {
        // Captured once so that the query choice and the later in-memory sort use the same order,
        // even if updateSortOrder changes the field in between.
        val currentOrder = currentSortOrder
        val favoriteBooksLiveData: LiveData<List<FavoriteBook>> = when (currentOrder) {
            ReadingListSortOrder.CUSTOM -> favoriteDao.getFavoriteBooksCustomSorted(list.clientId)
            else -> favoriteDao.getFavoriteBooks(list.clientId)
        }
        return favoriteBooksLiveData.distinctUntilChanged().map { books ->
            val ebooks = books.mapNotNull { dataManager.getEbookById(it.bookId) }
            currentOrder.sortBooks(ebooks)
        }
    }

    override fun setViewState(ebookViewState: EbookViewState) {
        viewState.value = ReadingListViewState.WrappedEbookState(ebookViewState)
    }

    fun reloadFavoriteList() {
        favoriteListLoadTrigger.value = Unit
    }

    /**
     * Loads the favorite list of lists from the local DB and, if requested, syncs it with the remote.
     */
    fun loadFavoriteListOfLists(reloadOnline: Boolean) {
        setData(favoriteListLiveData)
        if(reloadOnline) {
            // Errors are only logged, and doFinally sends StopLoading on both success and error.
            val disposable = FavoriteSync().observe()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    setViewState(EbookViewState.StopLoading)
                }
                .subscribe({}, { e -> Timber.e(e, "Failed to observer Reading List sync") })

            compositeSubscription.add(disposable)
        }
    }

    fun updateSortOrder(sortOrder: ReadingListSortOrder) {
        dataManager.setLastSelectedFavoriteSortOrder(sortOrder)
        // Must be set before reloadFavoriteList, since the rebuilt pipeline reads currentSortOrder
        // through getBookList.
        currentSortOrder = sortOrder
        reloadFavoriteList()
    }

    private fun setData(data: LiveData<FavoriteListViewStateData>) {
        viewState.value = ReadingListViewState.Data(data)
    }

    fun saveFavoriteListOrdering(list: List<FavoriteList>?) {
        // A null list leaves the stored ordering untouched.
        val fullList = list ?: return
        // The position becomes the sort index, so lists [A, B, C] are stored as (A, 0), (B, 1),
        // (C, 2).
        val sortList = fullList.mapIndexed { index, listData ->
            FavoriteSortList(listData.clientId, index)
        }
        favoriteDao.updateFavoriteListsForSort(sortList)
    }
}
