package com.garviria.renrenex.imageanalyzer.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import q6.ImageTagDao
import q6.RoomDao

abstract class ImageAnalyzerDatabase : RoomDatabase() {
    abstract fun getAnalysisDao(): RoomDao

    abstract fun getFeatureDao(): ImageTagDao

    companion object {
        private var instance: ImageAnalyzerDatabase? = null

        fun getDatabase(context: Context): ImageAnalyzerDatabase {
            if (instance == null) {
                // Holds applicationContext so the single instance does not keep an Activity alive;
                // a schema version change drops the tables instead of migrating.
                instance = Room.databaseBuilder(context.applicationContext, ImageAnalyzerDatabase::class.java, "image_analyzer")
                    .fallbackToDestructiveMigration()
                    .build()
            }

            return instance!!
        }
    }
}
