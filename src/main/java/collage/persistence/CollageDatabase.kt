package collage.persistence

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The database of the user's collages: one "collages" row per collage, with its thumbnail, its
 * last change, whether the user saved it, its aspect ratio, video and page count, and the collage
 * struct as JSON (the columns CollageDBHelper reads and writes).
 */
internal class CollageDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE collages (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "thumb_path TEXT, " +
                "modified_time INTEGER, " +
                "user_saved_collage INTEGER NOT NULL DEFAULT 0, " +
                "has_video INTEGER NOT NULL DEFAULT 0, " +
                "aspect_ratio REAL NOT NULL DEFAULT 1.0, " +
                "page_count INTEGER NOT NULL DEFAULT 1, " +
                "struct_json TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    companion object {
        private const val DATABASE_NAME = "collages.db"
        private const val DATABASE_VERSION = 1

        @Volatile
        private var instance: CollageDatabase? = null

        /**
         * One helper per process, opened on the application context.
         */
        fun get(context: Context): CollageDatabase =
            instance ?: synchronized(this) {
                instance ?: CollageDatabase(context.applicationContext).also { instance = it }
            }
    }
}

/**
 * The collage database of this app.
 */
internal val Context.databaseHelper: SQLiteOpenHelper
    get() = CollageDatabase.get(this)
