/*
 * Provides a single lazily built Room database named image_analyzer that exposes two DAOs.
 * getDatabase is synchronized, so concurrent first calls build only one instance.
 */
package com.garviria.renrenex.imageanalyzer.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.roi.FaceItemDao
import imageanalysis.ImageTagDao

abstract class ImageAnalyzerDatabase : RoomDatabase() {
    internal abstract fun getAnalysisDao(): FaceItemDao

    abstract fun getFeatureDao(): ImageTagDao

    companion object {
        private var instance: ImageAnalyzerDatabase? = null

        @Synchronized
        fun getDatabase(context: Context): ImageAnalyzerDatabase {
            if (instance == null) {
                // The application context is used so the cached instance does not hold onto
                // whichever context made the first call.
                instance = Room.databaseBuilder(context.applicationContext, ImageAnalyzerDatabase::class.java, "image_analyzer")
                    .fallbackToDestructiveMigration()
                    .build()
            }

            return instance!!
        }
    }
}
