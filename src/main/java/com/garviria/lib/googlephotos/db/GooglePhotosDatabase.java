/*
 * A Room database exposing a single DAO, with one lazily built instance shared by the whole
 * process through Companion.getDatabase.
 */
package com.garviria.lib.googlephotos.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class GooglePhotosDatabase extends RoomDatabase {

    //------------------------------------------------------------------------
    //region Companion object
    //------------------------------------------------------------------------

    private static GooglePhotosDatabase instance;

    public static final Companion Companion = new Companion();

    public abstract GooglePhotoDao getDao();

    public static final class Companion {

        private Companion() {
        }

        /**
         * Synchronized so that concurrent first calls build only one instance. The application
         * context is used so the singleton holds no activity. After the first call, the context
         * argument is ignored.
         */
        public final synchronized GooglePhotosDatabase getDatabase(Context context) {
            if (instance == null) {
                instance = Room
                        .databaseBuilder(context.getApplicationContext(), GooglePhotosDatabase.class, "google_photos_db")
                        .b()
                        .build();
            }
            return instance;
        }
    }

    //------------------------------------------------------------------------
    //endregion Companion object
    //------------------------------------------------------------------------
}
