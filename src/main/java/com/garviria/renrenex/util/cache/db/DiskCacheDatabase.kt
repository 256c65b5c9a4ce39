/*
 * Room database that backs the disk cache and exposes its CacheDao. It is built lazily on first
 * request and then reused for the rest of the process.
 */
package com.garviria.renrenex.util.cache.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import diskcache.CacheDao

abstract class DiskCacheDatabase : RoomDatabase() {
    abstract fun cacheDao(): CacheDao

    companion object {
        /**
         * Synchronized so that callers racing on the first call build only one instance. The
         * application context is kept so that no Activity is held.
         */
        @Synchronized
        fun getDatabase(context: Context): DiskCacheDatabase {
            if (instance == null) {
                val appContext = context.applicationContext
                // When the schema version changes and no migration is given, Room drops and
                // recreates the tables, and the cached rows are lost.
                instance = Room.databaseBuilder(
                    appContext,
                    DiskCacheDatabase::class.java,
                    "disk_cache"
                )
                    .fallbackToDestructiveMigration()
                    .build()
            }

            return instance!!
        }

        private var instance: DiskCacheDatabase? = null
    }
}
