package com.priviza.rheinwerk_reader.room.favorite.list

import androidx.room.TypeConverter
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus

/**
 * Stores a SyncStatus as its bare name, which the DAO queries compare with ('DELETED',
 * 'ALL_SYNCED'). The method names are the ones the DAO implementations call.
 */
class FavoriteListConverter {
    @TypeConverter
    fun syncStatusToString(syncStatus: SyncStatus?): String? = syncStatus?.name

    @TypeConverter
    fun stringToSyncStatus(value: String?): SyncStatus? = value?.let { SyncStatus.valueOf(it) }
}
