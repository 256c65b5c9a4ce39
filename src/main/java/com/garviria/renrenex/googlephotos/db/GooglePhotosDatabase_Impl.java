/*
 * Room database implementation for a single google_photos table. createOpenHelper supplies a
 * RoomOpenHelper delegate that creates, drops, opens and validates that table and stores the
 * schema identity hash, then builds the SQLite helper from the caller's DatabaseConfiguration. The
 * invalidation tracker watches the same table, and clearAllTables empties it. getGooglePhotoDao
 * lazily creates one shared PhotoSourceImpl. No auto-migrations are declared, and PhotoSource's
 * type converters come from PhotoSourceImpl.
 */
package com.garviria.renrenex.googlephotos.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import photos.PhotoSource;
import photos.PhotoSourceImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GooglePhotosDatabase_Impl extends GooglePhotosDatabase {
  /**
   * volatile lets a dao published by one thread be seen by other threads that read it in
   * getGooglePhotoDao without taking the lock.
   */
  private volatile PhotoSource dao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no shadow tables or views are tracked, only the google_photos
    // table named below.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "google_photos");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The int passed to Delegate is the schema version that Room compares with the stored version
    // when deciding whether to migrate. The two strings after the delegate are the identity hash
    // and the legacy hash that Room checks against room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(20181024) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // phototId is the text primary key and every column is NOT NULL; onValidateSchema below
        // must describe exactly these columns, or validation fails on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `google_photos` (`phototId` TEXT NOT NULL, `product_url` TEXT NOT NULL, `base_url` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `creation_time` INTEGER NOT NULL, PRIMARY KEY(`phototId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the identity hash passed to RoomOpenHelper, because Room reads it
        // back on open to detect a schema that changed without a version change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4dc23881187357a09cf83938b73e599b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // After the table is dropped, each registered callback receives onDestructiveMigration,
        // and a null callback list is skipped.
        _db.execSQL("DROP TABLE IF EXISTS `google_photos`");
        if (GooglePhotosDatabase_Impl.this.mCallbacks != null) {
          final int _size = GooglePhotosDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            GooglePhotosDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (GooglePhotosDatabase_Impl.this.mCallbacks != null) {
          final int _size = GooglePhotosDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            GooglePhotosDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts and before user callbacks run,
        // so both of them see the open database.
        GooglePhotosDatabase_Impl.this.mDatabase = _db;
        GooglePhotosDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (GooglePhotosDatabase_Impl.this.mCallbacks != null) {
          final int _size = GooglePhotosDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            GooglePhotosDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers once migrations have run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsGooglePhotos = new HashMap<String, TableInfo.Column>(6);
        // The Column arguments are name, type, not-null, primary-key position (1 for phototId and
        // 0 for every other column), default value, and the created-from flag.
        _columnsGooglePhotos.put("phototId", new TableInfo.Column("phototId", "TEXT", true, 1, null, 1));
        _columnsGooglePhotos.put("product_url", new TableInfo.Column("product_url", "TEXT", true, 0, null, 1));
        _columnsGooglePhotos.put("base_url", new TableInfo.Column("base_url", "TEXT", true, 0, null, 1));
        _columnsGooglePhotos.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
        _columnsGooglePhotos.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
        _columnsGooglePhotos.put("creation_time", new TableInfo.Column("creation_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGooglePhotos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGooglePhotos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGooglePhotos = new TableInfo("google_photos", _columnsGooglePhotos, _foreignKeysGooglePhotos, _indicesGooglePhotos);
        // Reads the table as it exists on disk; any difference in columns, foreign keys or indices
        // makes the equals check below false.
        final TableInfo _existingGooglePhotos = TableInfo.read(_db, "google_photos");
        if (! _infoGooglePhotos.equals(_existingGooglePhotos)) {
          // The failed result carries both the expected and the found schema, so the mismatch
          // appears in Room's error text.
          return new RoomOpenHelper.ValidationResult(false, "google_photos(com.garviria.renrenex.googlephotos.db.GooglePhotoEntity).\n"
                  + " Expected:\n" + _infoGooglePhotos + "\n"
                  + " Found:\n" + _existingGooglePhotos);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4dc23881187357a09cf83938b73e599b", "276cd2e066c47a1ed9f54db81847b991");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // false tells performClear that the tables have no foreign keys, so Room skips its foreign-key
    // handling while deleting the rows.
    performClear(false, "google_photos");
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO interface to the converter classes that its implementation lists.
    _typeConvertersMap.put(PhotoSource.class, PhotoSourceImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PhotoSource getGooglePhotoDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check under
    // the lock stops two threads from each creating a PhotoSourceImpl.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new PhotoSourceImpl(this);
        }
        return dao;
      }
    }
  }
}
