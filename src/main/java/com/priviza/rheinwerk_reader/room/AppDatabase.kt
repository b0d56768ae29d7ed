/*
 * Defines the Room database holding the favorite list and favorite book tables, with
 * FavoriteListConverter registered for column conversion, and hands out one shared instance per
 * process through getDatabase. Callers reach both tables only through the two DAOs taken from that
 * instance.
 */
package com.priviza.rheinwerk_reader.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBook
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteListConverter

/**
 * The builder below adds no migrations, so raising this version after an entity change also needs
 * a migration added there.
 */
@Database(entities = [FavoriteList::class,FavoriteBook::class], version = 1, exportSchema = false)
@TypeConverters(value = [FavoriteListConverter::class])
abstract class AppDatabase: RoomDatabase() {

    abstract fun favoriteUiDao(): FavoriteUiDao
    abstract fun favoriteApiDao(): FavoriteApiDao


    companion object {
        /**
         * Volatile lets a thread that skips the lock still see an instance published by another
         * thread.
         */
        @Volatile private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                 // This second null check inside the lock stops two threads that both saw null
                 // from each building a database; the application context keeps the singleton from
                 // holding an Activity.
                 INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "AppDatabase"
                ).build().also { INSTANCE = it }
            }
        }
}
