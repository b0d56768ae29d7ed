/*
 * Downloads the service-terms file for each ServiceViewType entry into one services folder and
 * reports the outcome through an RxJava Single. The init block fills the injected appInfo from the
 * app component, so syncDown must not run before construction finishes.
 */
package com.priviza.rheinwerk_reader.navigation.sync.serviceterms

import android.content.Context

import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo
import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.ui.setting.ServiceViewType
import com.priviza.rheinwerk_reader.utility.download.DownloadFileTaskSync

import io.reactivex.rxjava3.core.Single

import javax.inject.Inject

class TermsSyncManager {
    @Inject
    lateinit var appInfo: AppInfo

    init {
        App.getAppComponent().inject(this)
    }

    fun syncDown(context: Context): Single<Unit> {
        return Single.create { emitter ->
            val folder = ServiceViewType.getServicesFolder(context)
            val downloadFileTask = DownloadFileTaskSync("", folder, appInfo.appVersion)
            for (serviceViewType in ServiceViewType.values()) {
                val result = downloadFileTask.downloadSingleFile(serviceViewType.getRemoteUrl(context), serviceViewType.fileName)
                // The loop stops at the first failed file and emits an error naming it, so later
                // entries are not attempted.
                if (result == DownloadFileTaskSync.ERROR_DOWNLOAD_FILE) {
                    emitter.onError(Exception("Failed terms sync for ${serviceViewType.fileName}"))
                    // Returning here keeps onSuccess from also firing after onError.
                    return@create
                }
            }
            emitter.onSuccess(Unit)
        }
    }
}
