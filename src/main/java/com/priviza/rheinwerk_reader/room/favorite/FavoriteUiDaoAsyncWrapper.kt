/*
 * Decorates a FavoriteUiDao: addFavoriteList and the bulk or list-level writes that return nothing
 * are queued on RxJava's computation scheduler, while reads, addFavoriteBook and the single-row
 * updates run directly on the caller's thread. Each queued write is a one-shot Flowable whose
 * subscription goes into the shared CompositeDisposable, so disposing or clearing it cancels
 * writes that have not started. Queued writes give the caller no result or completion signal, and
 * nothing here orders two queued writes against each other.
 */
package com.priviza.rheinwerk_reader.room.favorite

import androidx.lifecycle.LiveData
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBookFavoriteList
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteSortBook
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteSyncBook
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSortList
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncUpList
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The caller owns compositeDisposable and so decides when pending writes are cancelled.
 */
class FavoriteUiDaoAsyncWrapper(private val wrapper: FavoriteUiDao, private val compositeDisposable: CompositeDisposable):FavoriteUiDao {

    // Runs the action on a computation thread; the subscription is tracked in compositeDisposable.
    private fun wrapInFlowable(function : () -> Unit) {
        // The stream emits no items; subscribeOn is what moves function onto a computation thread,
        // while observeOn only affects the empty downstream.
        val disposable = Flowable.create(FlowableOnSubscribe<Unit> { emitter ->
            function.invoke()
                emitter.onComplete()
        }, BackpressureStrategy.LATEST)
            .observeOn(Schedulers.computation())
            .subscribeOn(Schedulers.computation())
            .subscribe{_ -> }
            // If the container is already disposed, add disposes this subscription at once, so the
            // write may never run.
            compositeDisposable.add(disposable)
    }
    
    override fun addFavoriteList(favoriteList: FavoriteSyncUpList): Long {
        // The insert is only scheduled, so a read made right after this call may not see the new
        // list yet.
        wrapInFlowable {
            wrapper.addFavoriteList(favoriteList)
        }
        // The insert runs asynchronously, so no row id is available here.
        return -1

    }

    override fun updateFavoriteList(favoriteList: FavoriteSyncUpList) {
        wrapInFlowable {
            wrapper.updateFavoriteList(favoriteList)
        }
    }

    /**
     * The whole list is one queued task, not one task per item.
     */
    override fun updateFavoriteListsForSort(favoriteLists: List<FavoriteSortList>) {
        wrapInFlowable {
            wrapper.updateFavoriteListsForSort(favoriteLists)
        }
    }

    override fun updateFavoriteBooksForState(favoriteBookList: List<FavoriteSyncBook>) {
        wrapInFlowable {
            wrapper.updateFavoriteBooksForState(favoriteBookList)
        }
    }

    override fun updateFavoriteBooksForSort(favoriteBookList: List<FavoriteSortBook>) {
        wrapInFlowable {
            wrapper.updateFavoriteBooksForSort(favoriteBookList)
        }
    }


    /**
     * Runs synchronously and returns the delegate's row id; the body only delegates.
     */
    @Insert(entity = FavoriteBook::class, onConflict = OnConflictStrategy.IGNORE)
    override fun addFavoriteBook(favoriteBook: FavoriteSyncBook):Long {    
        return wrapper.addFavoriteBook(favoriteBook)
    }

    /**
     * Blocks the caller until rows come back; rows whose syncStatus is DELETED are left out.
     */
    @Query("SELECT * FROM favorite_book WHERE favoriteListId = :favoriteListId AND syncStatus NOT LIKE 'DELETED'")
    override fun getActiveFavoriteBooksImmediate(favoriteListId: Int):List<FavoriteBook>{
        return wrapper.getActiveFavoriteBooksImmediate(favoriteListId)
    }

    @Query("SELECT favoriteListId FROM favorite_book WHERE bookId = :bookId AND syncStatus NOT LIKE 'DELETED'")
    override fun getActiveFavoriteListsForBookImmediate(bookId: Int):List<Int>{
        return wrapper.getActiveFavoriteListsForBookImmediate(bookId)
    }

    /**
     * Lists sort by customSortOrder, and ties go to the higher clientID first.
     */
    @Query("SELECT * FROM favorite_list WHERE listSyncStatus NOT LIKE 'DELETED' ORDER BY customSortOrder, clientID DESC")
    override fun getAllFavoriteListsOrdered(): LiveData<List<FavoriteList>>{
        return  wrapper.getAllFavoriteListsOrdered()
    }

    @Query("SELECT * FROM favorite_book WHERE favoriteListId = :favoriteListId AND bookId = :bookId LIMIT 1")
    override fun getFavoriteBookImmediate(favoriteListId: Int, bookId:Int):FavoriteBook{
        return wrapper.getFavoriteBookImmediate(favoriteListId, bookId)
    }

    @Query("SELECT * FROM favorite_book WHERE favoriteListId = :favoriteListId AND syncStatus NOT LIKE 'DELETED'")
    override fun getFavoriteBooks(favoriteListId: Int):LiveData<List<FavoriteBook>>{
        return wrapper.getFavoriteBooks(favoriteListId)
    }

    @Query("SELECT * FROM favorite_book WHERE favoriteListId = :favoriteListId AND syncStatus NOT LIKE 'DELETED' ORDER BY customSortOrder")
    override fun getFavoriteBooksCustomSorted(favoriteListId: Int):LiveData<List<FavoriteBook>>{
        return wrapper.getFavoriteBooksCustomSorted(favoriteListId)
    }

    /**
     * Every non-deleted list appears once; bookId is null when the book isn't in that list, e.g.
     * lists 1 and 2 with the book only in 2 give (1, null) and (2, bookId).
     */
    @Query("SELECT favorite_list.*, bookId FROM favorite_list LEFT JOIN (SELECT favoriteListId, bookId FROM favorite_book WHERE bookId = :bookId AND syncStatus NOT LIKE 'DELETED') ON favorite_list.clientId = favoriteListId WHERE favorite_list.listSyncStatus NOT LIKE 'DELETED' ORDER BY customSortOrder, clientID DESC")
    override fun getFavoriteListsForBookCustomSorted(bookId: Int):LiveData<List<FavoriteBookFavoriteList>>{
        return wrapper.getFavoriteListsForBookCustomSorted(bookId)
    }


    /**
     * These overloads are told apart by parameter type; each updates the FavoriteBook row
     * synchronously through the delegate.
     */
    @Update(entity = FavoriteBook::class)
    override fun updateFavoriteBook(favoriteBook: FavoriteSortBook){
        wrapper.updateFavoriteBook(favoriteBook)
    }

    @Update(entity = FavoriteBook::class)
    override fun updateFavoriteBook(favoriteBook: FavoriteSyncBook){
        wrapper.updateFavoriteBook(favoriteBook)
    }

    @Update(entity = FavoriteList::class)
    override fun updateFavoriteList(favoriteList: FavoriteSortList){
        wrapper.updateFavoriteList(favoriteList)
    }
}
