/*
 * Lazily builds a single Room database named "google_photos_db" for the process and hands out its
 * photo DAO.
 */
package com.garviria.renrenex.googlephotos.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import photos.PhotoSource

abstract class GooglePhotosDatabase : RoomDatabase() {
    abstract fun getGooglePhotoDao(): PhotoSource

    companion object {
        private var INSTANCE: GooglePhotosDatabase? = null

        /**
         * Synchronized so that two threads calling at the same time cannot each build an instance.
         */
        @Synchronized
        fun getDatabase(context: Context): GooglePhotosDatabase {
            if (INSTANCE == null) {
                INSTANCE = Room.databaseBuilder(
                    context.applicationContext,
                    GooglePhotosDatabase::class.java,
                    "google_photos_db"
                ).fallbackToDestructiveMigration()
                    .build()
            }

            return INSTANCE!!
        }
    }
}
