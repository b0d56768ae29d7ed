package com.gallelio.lastread

import com.gallelio.datamanager.FolioDataManager
import com.priviza.rheinwerk_reader.mod.models.ebooks.LastRead

class LastReadResponseManager(private val dataManager: FolioDataManager) {
    /** The server has the position: it is stored locally as synced. */
    fun createLastReadOnServerSuccess(lastRead: LastRead) {
        dataManager.saveSyncedReadPosition(lastRead)
    }
}
