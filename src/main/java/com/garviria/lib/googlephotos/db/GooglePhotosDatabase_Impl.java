/*
 * Room's concrete database: it builds the SQLite open helper whose delegate creates, drops and
 * checks the google_photos table, tracks that table for invalidation, and hands out one lazily
 * created DAO. Room calls createOpenHelper and createInvalidationTracker while the database is
 * being set up. Callbacks registered on the builder (mCallbacks) are run on create and on open.
 */
package com.garviria.lib.googlephotos.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GooglePhotosDatabase_Impl extends GooglePhotosDatabase {
  // Volatile so the unlocked read in getDao sees a fully constructed DAO published by another
  // thread.
  private volatile GooglePhotoDao _googlePhotoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(20181024) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL and phototId is the sole primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `google_photos` (`phototId` TEXT NOT NULL, `product_url` TEXT NOT NULL, `base_url` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `creation_time` INTEGER NOT NULL, PRIMARY KEY(`phototId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash; on open Room compares it with the hash passed to
        // RoomOpenHelper to detect a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4dc23881187357a09cf83938b73e599b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `google_photos`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the invalidation tracker is initialised and before
        // callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected table description: each column's type, not-null flag and primary-key
        // position (1 for phototId, 0 for the others).
        final HashMap<String, TableInfo.Column> _columnsGooglePhotos = new HashMap<String, TableInfo.Column>(6);
        _columnsGooglePhotos.put("phototId", new TableInfo.Column("phototId", "TEXT", true, 1));
        _columnsGooglePhotos.put("product_url", new TableInfo.Column("product_url", "TEXT", true, 0));
        _columnsGooglePhotos.put("base_url", new TableInfo.Column("base_url", "TEXT", true, 0));
        _columnsGooglePhotos.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
        _columnsGooglePhotos.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsGooglePhotos.put("creation_time", new TableInfo.Column("creation_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGooglePhotos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGooglePhotos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGooglePhotos = new TableInfo("google_photos", _columnsGooglePhotos, _foreignKeysGooglePhotos, _indicesGooglePhotos);
        final TableInfo _existingGooglePhotos = TableInfo.read(_db, "google_photos");
        // Any difference in columns, foreign keys or indices throws an exception that shows both
        // the expected and the found layout.
        if (! _infoGooglePhotos.equals(_existingGooglePhotos)) {
          throw new IllegalStateException("Migration didn't properly handle google_photos(com.garviria.lib.googlephotos.db.GooglePhotoEntity).\n"
                  + " Expected:\n" + _infoGooglePhotos + "\n"
                  + " Found:\n" + _existingGooglePhotos);
        }
      }
    }, "4dc23881187357a09cf83938b73e599b", "276cd2e066c47a1ed9f54db81847b991");
    // Wraps the RoomOpenHelper as the callback of a helper created by the configured factory,
    // under the configured database name.
    final SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    builder.name(config.name);
    builder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = builder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only google_photos is observed, so only writes to it notify observers.
    return new InvalidationTracker(this, "google_photos");
  }

  @Override
  public GooglePhotoDao getDao() {
    // Fast path without a lock; the synchronized block checks again so only one DAO is ever
    // created.
    if (_googlePhotoDao != null) {
      return _googlePhotoDao;
    } else {
      synchronized(this) {
        if(_googlePhotoDao == null) {
          _googlePhotoDao = new GooglePhotoDao_Impl(this);
        }
        return _googlePhotoDao;
      }
    }
  }
}
