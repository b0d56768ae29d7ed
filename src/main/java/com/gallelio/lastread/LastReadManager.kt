/*
 * Builds reading-position records from JavaScript range data, saves them locally, pushes them to a
 * server, and pulls the server's position back into the local table. The constructor creates a
 * Retrofit ApiService for the given base URL and hands it to LastReadObservableManager, which
 * supplies the database and network streams. This class subscribes to those streams itself, except
 * in syncDown, which returns its stream. The save path runs in order: createLastReadFromRangy,
 * then createLastReadInDBAndSyncUp, which calls createLastReadToServer only after the local save
 * succeeds.
 */
package com.gallelio.lastread

import android.annotation.SuppressLint
import com.gallelio.datamanager.FolioDataManager
import com.gallelio.model.sqlite.ReadPositionTable
import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient
import com.priviza.rheinwerk_reader.mod.aping.api.ApiService
import com.priviza.rheinwerk_reader.mod.models.downloadinfo.DownloadInfo
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook
import com.priviza.rheinwerk_reader.mod.models.ebooks.LastRead
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference
import com.priviza.rheinwerk_reader.utility.utils.DateUtil
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import timber.log.Timber

class LastReadManager(baseUrl: String) {
    private val dataManager: FolioDataManager = FolioDataManager.getInstance()
    private val downloadPreference: DownloadPreference = DownloadPreference.getInstance()
    private val mApiService: ApiService = ApiClient.getRetrofitClient(baseUrl).create(ApiService::class.java)
    private val observableManager: LastReadObservableManager = LastReadObservableManager(downloadPreference, mApiService)
    private val lastReadResponse: LastReadResponseManager = LastReadResponseManager(dataManager)

    /**
     * Parses rangyFromJs as JSON with the keys rangy, usingId and spanIndexOrId; JSONObject throws
     * JSONException if the text is not JSON or a key is missing. A given localLastRead is mutated
     * and returned as the same instance; otherwise a new LastRead gets the same fields.
     */
    fun createLastReadFromRangy(
        lastReadLocal: LastReadLocal, localLastRead: LastRead?, downloadInfo: DownloadInfo
    ): LastRead {
        val json = JSONObject(lastReadLocal.rangyFromJs)
        val rangy = json.getString("rangy")
        val usingId = json.getBoolean("usingId")
        val spanIndexOrId = json.getString("spanIndexOrId")
        // One timestamp feeds both createdAt and modifiedAt, so an updated existing record also
        // gets a fresh createdAt; isSynced false marks it as not yet sent.
        val createdAt = DateUtil.getCurrentTimeWithTimeZone()
        if (localLastRead != null) {
            localLastRead.isSynced = false
            localLastRead.createdAt = createdAt
            localLastRead.modifiedAt = createdAt
            localLastRead.isUsingId = usingId
            localLastRead.spanIndexOrId = spanIndexOrId
            localLastRead.productId = lastReadLocal.bookId
            localLastRead.pageIndex = lastReadLocal.pageIndex
            localLastRead.filePath = lastReadLocal.filePath
            localLastRead.chapterId = lastReadLocal.chapterId
            localLastRead.deviceId = downloadInfo.getmDeviceId()
            localLastRead.position = LastReadUtil.getRangyFromTextRangy(rangy)
            return localLastRead
        }
        val lastRead = LastRead().apply {
            isSynced = false
            this.createdAt = createdAt
            modifiedAt = createdAt
            isUsingId = usingId
            this.spanIndexOrId = spanIndexOrId
            productId = lastReadLocal.bookId
            filePath = lastReadLocal.filePath
            pageIndex = lastReadLocal.pageIndex
            chapterId = lastReadLocal.chapterId
            deviceId = downloadInfo.getmDeviceId()
            position = LastReadUtil.getRangyFromTextRangy(rangy)
        }

        return lastRead
    }

    /**
     * Saves on the io scheduler, then posts the same object to the server from the success
     * callback. Failures are only logged, and the returned Disposable is discarded, so the chain
     * cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    fun createLastReadInDBAndSyncUp(lastRead: LastRead) {
        observableManager.createLastReadInDB(lastRead)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { read: LastRead -> createLastReadToServer(read) },
                { throwable: Throwable -> Timber.e("createLastReadInDBAndSyncUp Error : %s", throwable.message) }
            )
    }

    /**
     * The object the server returns, not the argument, is passed to LastReadResponseManager;
     * errors are only logged.
     */
    @SuppressLint("CheckResult")
    fun createLastReadToServer(lastRead: LastRead) {
        observableManager.updateLastReadToServer(lastRead)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {  read: LastRead ->
                    lastReadResponse.createLastReadOnServerSuccess(
                        read
                    )
                },
                {  throwable: Throwable -> Timber.e("createLastReadToServer Error : %s", throwable.message) }
            )
    }

    /**
     * Returns a cold Single with no scheduler set, so nothing runs until the caller subscribes.
     * The ebook's local LastRead and the server's LastRead are then passed together to
     * ReadPositionTable.updateLastRead.
     */
    fun syncDown(ebook: Ebook): Single<Unit> {
        return observableManager.getLastReadFromServer(ebook.getId().toString()).flatMap { lastRead: LastRead ->
            Single.fromCallable {
                ReadPositionTable.updateLastRead(ebook.getLastRead(), lastRead)
            }
        }
    }

    companion object {
        /**
         * Creates a new manager on every call; no instance is cached.
         */
        fun getInstance(baseUrl: String): LastReadManager {
            return LastReadManager(baseUrl)
        }
    }
}
