/*
 * Wraps the local save and the two server calls for reading positions as RxJava streams. Each
 * request reads the access token from DownloadPreference, and subscribers choose the scheduling.
 */
package com.gallelio.lastread

import com.gallelio.model.sqlite.ReadPositionTable
import com.priviza.rheinwerk_reader.mod.aping.api.ApiService
import com.priviza.rheinwerk_reader.mod.models.ebooks.LastRead
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

class LastReadObservableManager(private val downloadPreference: DownloadPreference,
                                private val apiService: ApiService) {

    /**
     * Deferred until subscription; saves, then re-emits the same object. A null argument ends the
     * stream with a NullPointerException from the !!.
     */
    fun createLastReadInDB(lastReadRequestBody: LastRead?): Observable<LastRead> {
        return Observable.fromCallable {
            ReadPositionTable.saveReadPosition(lastReadRequestBody)
            lastReadRequestBody!!
        }
    }

    fun updateLastReadToServer(lastReadRequestBody: LastRead?): Observable<LastRead> {
        // The token is read when this method is called, not at subscription.
        val accessToken = downloadPreference.accessToken
        return apiService.createLastRead(lastReadRequestBody?.productId.toString(), accessToken, lastReadRequestBody)
    }

    fun getLastReadFromServer(bookId: String): Single<LastRead> {
        val accessToken = downloadPreference.accessToken
        return apiService.getLastRead(bookId, accessToken)
    }

}
