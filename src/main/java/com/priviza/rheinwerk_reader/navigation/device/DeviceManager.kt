/*
 * Wraps the device calls of an ApiService built by ApiClient for the given base URL, and reads the
 * access token from DownloadPreference again on every request. The active, sorted list builds on
 * getAllDevices.
 */
package com.priviza.rheinwerk_reader.navigation.device

import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient
import com.priviza.rheinwerk_reader.mod.aping.api.ApiService
import com.priviza.rheinwerk_reader.mod.models.device.Device
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.Collections

class DeviceManager(mBaseUrl: String) {

    private val mApiService: ApiService = ApiClient.getRetrofitClient(mBaseUrl).create(ApiService::class.java)

    fun getAllDevices(): Observable<ArrayList<Device>> {
        val downloadPreference = DownloadPreference.getInstance()
        val authToken = downloadPreference.accessToken

        return mApiService.getAllDevices(authToken)
    }

    fun getAllActiveDevicesSortByLastUsed(): Single<List<Device>> {

        // Splits each emitted list into single devices, keeps the active ones, and gathers them
        // into one list that is emitted only when the source completes.
        return getAllDevices()
                .flatMapIterable { it }
                .filter{ it.isActive }
                .toList()
                .map {
                    // Sorts the gathered list in place with DeviceLastActiveComparator and then
                    // passes on that same list.
                    Collections.sort(it, DeviceLastActiveComparator())
                    it
                }
    }

    fun updateDevice(device: Device): Observable<Device> {
        val downloadPreference = DownloadPreference.getInstance()
        val authToken = downloadPreference.accessToken
        return mApiService.updateDeviceById(device.deviceId, authToken, device)
    }

}
