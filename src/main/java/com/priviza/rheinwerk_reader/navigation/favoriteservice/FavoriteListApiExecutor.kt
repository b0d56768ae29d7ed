/*
 * Mirrors the creation, update and deletion of a local favorite list on the server, and writes
 * each result back through the DAO. The init block injects the service, token source, disposable
 * container and DAO. Each public call sends one request on the IO scheduler and handles the reply
 * on the computation scheduler. Add and update both map the list to the API model first, then
 * store a list built from the server's reply; delete drops the local row. Errors are logged and,
 * like the completion signal, run onComplete.
 */
package com.priviza.rheinwerk_reader.navigation.favoriteservice

import com.priviza.rheinwerk_reader.mod.models.favorite.FavoriteResponse
import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.list.FavoriteListMapping
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import javax.inject.Inject

import timber.log.Timber

class FavoriteListApiExecutor(private val currentFavoriteList: FavoriteList, private val onComplete: () -> Unit) {
    /**
     * Computed once on first access and then cached; delete and update both use it as the path id,
     * while add never reads it.
     */
    private val serverId: String by lazy { currentFavoriteList.serverId.toString() }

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

    fun addFavoriteList() {
        val accessToken = dataManager.accessToken
        // The same local-to-API mapping feeds both add and update, so any change to it reaches
        // both requests.
        val response: FavoriteResponse = FavoriteListMapping.mapToApi(currentFavoriteList)
        val addFavoriteListObservable = ebookService.addFavoriteList(accessToken, response)
            .observeOn(Schedulers.computation())
            .subscribeOn(Schedulers.io())
        compositeSubscription.add(
            addFavoriteListObservable.subscribe({
                // action success
                changeFavoriteListSuccess(it)
            }, { error ->
                // action error
                handleAddFavoriteListError(error)
            }, {
                // action completed
                onComplete()
            })
        )
    }

    /**
     * Shared by add and update: mapToUI builds the stored list from the server reply together with
     * the current local list, and the DAO overwrites the stored list with it.
     */
    private fun changeFavoriteListSuccess(response: FavoriteResponse) {
        val list = FavoriteListMapping.mapToUI(response, currentFavoriteList)
        favoriteDao.updateFavoriteList(list)
    }

    private fun handleAddFavoriteListError(e: Throwable) {
        // Only the message is logged, without the stack trace, before onComplete runs.
        Timber.e("handleAddFavoriteError:>>> error = ${e.message}")
        onComplete()
    }

    fun deleteFavoriteList() {
        val accessToken = dataManager.accessToken

        val deleteFavoriteListObservable =
            ebookService.deleteFavoriteList(accessToken, serverId)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io())
        compositeSubscription.add(
            deleteFavoriteListObservable.subscribe({

                // action success
                deleteFavoriteListSuccess()
            }, { error ->

                // action error
                handleDeleteFavoriteListError(error)
            }, {
                // action completed
                onComplete()
            })
        )
    }

    private fun deleteFavoriteListSuccess() {
        // Runs only after the server confirms the delete, so a failed request leaves the local
        // list in place.
        favoriteDao.deleteFavoriteList(currentFavoriteList)
    }

    private fun handleDeleteFavoriteListError(e: Throwable) {
        Timber.e("handleDeleteFavoriteListError:>>> error = ${e.message}")
        onComplete()
    }

    fun updateFavoriteList() {
        val accessToken = dataManager.accessToken
        val response: FavoriteResponse = FavoriteListMapping.mapToApi(currentFavoriteList)
        // Unlike add, update puts the server id in the path, and its reply goes through the same
        // success handler as add.
        val updateFavoriteListObservable = ebookService.updateFavoriteList(accessToken, serverId, response)
            .observeOn(Schedulers.computation())
            .subscribeOn(Schedulers.io())
        compositeSubscription.add(
            updateFavoriteListObservable.subscribe({
                changeFavoriteListSuccess(it)
            }, {
                handleUpdateFavoriteListError(it)
            }, {
                onComplete()
            })
        )
    }

    private fun handleUpdateFavoriteListError(e: Throwable) {
        Timber.e("handleUpdateFavoriteListError:>>> error = ${e.message}")
        onComplete()
    }
}
