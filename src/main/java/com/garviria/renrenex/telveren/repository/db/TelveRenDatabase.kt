/*
 * Room database holding collage id mappings, stored under the name "my_collages". getDatabase
 * builds it on first call from the application context and returns the cached instance afterwards.
 * A schema version change drops and recreates the data instead of migrating it.
 */
package com.garviria.renrenex.telveren.repository.db

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

import app.collage.idmap.CollageIdMappingStore

abstract class TelveRenDatabase : RoomDatabase() {
  // --- DAO ---
  abstract fun getCollageDao(): CollageIdMappingStore

  companion object {

    private var instance: TelveRenDatabase? = null

    fun getDatabase(context: Context): TelveRenDatabase {
      if (instance == null) {
        val builder = Room
            .databaseBuilder(
                context.applicationContext,
                TelveRenDatabase::class.java,
                "my_collages"
            )
            .fallbackToDestructiveMigration()

        instance = builder.build()
      }
      return instance!!
    }
  }
}
