/*
 * Room database stored as roi_photos that exposes FaceItemDao. A synchronized accessor builds it
 * lazily, once per process.
 */
package com.garviria.renrenex.imageanalyzer.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.roi.FaceItemDao

abstract class RoiPhotoDatabase : RoomDatabase() {

	internal abstract fun photoDao(): FaceItemDao

	companion object {
		private var instance: RoiPhotoDatabase? = null

		/**
		 * Synchronized so concurrent first calls build only one instance; the application context
		 * avoids holding an Activity.
		 */
		@Synchronized
		fun getDatabase(context: Context): RoiPhotoDatabase {
			if (instance == null) {
				instance = Room.databaseBuilder(context.applicationContext,
					RoiPhotoDatabase::class.java, "roi_photos")
					.fallbackToDestructiveMigration()
					.build()
			}
			return instance!!
		}
	}
}
