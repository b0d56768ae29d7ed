/*
 * Sends one local favorite book's add or delete to the server and records the result through the
 * DAO. The init block injects the service, token source, disposable container and DAO, so both
 * public calls work straight after construction. Each call sends one request on the IO scheduler
 * and handles the reply on the computation scheduler. On success the book's stored row is updated
 * or removed, and both an error and the completion signal run onComplete.
 */
package com.priviza.rheinwerk_reader.navigation.favoriteservice

import com.priviza.rheinwerk_reader.mod.models.favorite.AddFavoriteRequest
import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import javax.inject.Inject

import timber.log.Timber

/**
 * onComplete marks the end of a request, whether it failed or completed, and runs on the
 * computation scheduler, not on the caller's thread.
 */
class FavoriteApiExecutor(
    private val favoriteBook: FavoriteBook,
    private val favoriteListServerId: Int,
    private val onComplete: () -> Unit
) {
    @Inject
    lateinit var ebookService: EbookService

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeSubscription: CompositeDisposable

    @Inject
    lateinit var favoriteDao: FavoriteApiDao

    init {
        App.getAppComponent().inject(this)
    }

    fun addFavorite() {
        val accessToken = dataManager.accessToken
        val request = AddFavoriteRequest(favoriteBook.bookId)
        // The list id goes into the path as a string and the body carries only the book id;
        // observeOn moves every callback, DAO writes included, off the IO pool.
        val addFavoriteObservable = ebookService.addFavoriteToList(accessToken, favoriteListServerId.toString(), request)
            .observeOn(Schedulers.computation())
            .subscribeOn(Schedulers.io())
        compositeSubscription.add(
            addFavoriteObservable.subscribe({
                // action success
                addFavoriteSuccess()
            }, { error ->
                // action error
                handleAddFavoriteError(error)
            }, {
                // action completed
                onComplete()
            })
        )
    }

    private fun handleAddFavoriteError(e: Throwable) {
        Timber.e(e, "handleAddFavoriteError:>>> error")
        onComplete()
    }

    private fun addFavoriteSuccess() {
        // The book is marked synced before it is converted, so the row written by toFavoriteSync
        // carries that status, and the object in memory changes too.
        favoriteBook.syncStatus = SyncStatus.ALL_SYNCED
        favoriteDao.updateFavoriteBook(favoriteBook.toFavoriteSync())
    }

    fun deleteFavorite() {
        val accessToken = dataManager.accessToken
        val deleteFavoriteObservable =
            ebookService.deleteFavoriteFromList(accessToken, favoriteListServerId.toString(), favoriteBook.bookId.toString())
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io())
        compositeSubscription.add(
            deleteFavoriteObservable.subscribe({
                // action success
                deleteFavoriteSuccess()
            }, { error ->
                // action error
                handleDeleteFavoriteError(error)
            }, {
                // action completed
                onComplete()
            })
        )
    }

    private fun deleteFavoriteSuccess() {
        // Runs only after the server confirms the delete, and the DAO's conditional delete
        // receives the whole book rather than just its id.
        favoriteDao.deleteFavoriteBookIfUnchanged(favoriteBook)
    }

    private fun handleDeleteFavoriteError(e: Throwable) {
        onComplete()
        Timber.e(e, "handleDeleteFavoriteError:>>> error")
    }
}
