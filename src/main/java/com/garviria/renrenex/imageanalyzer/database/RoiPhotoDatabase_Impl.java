/*
 * Room's concrete database for the two roi tables. createOpenHelper wraps a RoomOpenHelper
 * delegate that the SQLite helper calls back to create, check and open the schema. On open, the
 * delegate stores the database and starts the invalidation tracker before running the registered
 * callbacks. The face DAO is built lazily, once per instance, under this object's lock.
 */
package com.garviria.renrenex.imageanalyzer.database;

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

import app.data.roi.FaceItemDao;
import app.data.roi.RoiDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database of the analysed photos (roi_photos): each photo's row and the faces found in it, in
 * the tables and shape of ImageAnalyzerDatabase_Impl. The creation SQL, the validation shape and the
 * hash passed to RoomOpenHelper change together.
 */
public final class RoiPhotoDatabase_Impl extends RoiPhotoDatabase {
  /** Volatile, so the DAO built under the lock is seen fully built by readers without the lock. */
  private volatile FaceItemDao photoDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two table names can be observed through the tracker. There are no shadow tables
    // or views, hence the empty maps.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "roi_photo_info", "roi_face_item");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The 1 is the schema version Room compares with the one stored in the database on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // url is the primary key, so each photo has at most one row; an insert of an existing url
        // hits that key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `roi_photo_info` (`url` TEXT NOT NULL, `last_modified_timestamp` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_roi_photo_info_url` ON `roi_photo_info` (`url`)");
        // Faces refer to their photo by parent_url only. No foreign key is declared, so the
        // database neither checks that the photo exists nor removes faces with it. AUTOINCREMENT
        // keeps ids from being reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `roi_face_item` (`parent_url` TEXT NOT NULL, `left` INTEGER NOT NULL, `top` INTEGER NOT NULL, `right` INTEGER NOT NULL, `bottom` INTEGER NOT NULL, `bluriness_score` REAL NOT NULL, `smileProb` REAL NOT NULL, `eyeOpenProb` REAL NOT NULL, `horizontalRotationDegree` REAL NOT NULL, `verticalRotationDegree` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_roi_face_item_id` ON `roi_face_item` (`id`)");
        // room_master_table holds the identity hash that Room reads on open to see whether the
        // stored schema is the one this code expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the one passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c1e0a3f6b2d4e7a9c8b1d2e3f4a5b6c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data tables are dropped. After that, each registered callback is told of the
        // destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `roi_photo_info`");
        _db.execSQL("DROP TABLE IF EXISTS `roi_face_item`");
        // mCallbacks is null when no callback was registered, so every loop over it is guarded.
        if (RoiPhotoDatabase_Impl.this.mCallbacks != null) {
          final int _size = RoiPhotoDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RoiPhotoDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (RoiPhotoDatabase_Impl.this.mCallbacks != null) {
          final int _size = RoiPhotoDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RoiPhotoDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker set up on it before the user callbacks run, so a
        // callback that queries already goes through tracking.
        RoiPhotoDatabase_Impl.this.mDatabase = _db;
        RoiPhotoDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (RoiPhotoDatabase_Impl.this.mCallbacks != null) {
          final int _size = RoiPhotoDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RoiPhotoDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // After any migration, Room's FTS sync triggers are dropped. These tables have none of
        // their own.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table's expected shape is built and compared with what TableInfo.read finds; the
        // first mismatch fails with both shapes in the message. Column arguments are name, type,
        // not-null, primary-key position, default and origin. For example, url has position 1 as
        // the only key column and the others have 0.
        final HashMap<String, TableInfo.Column> _columnsRoiPhotoInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsRoiPhotoInfo.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, 1));
        _columnsRoiPhotoInfo.put("last_modified_timestamp", new TableInfo.Column("last_modified_timestamp", "INTEGER", true, 0, null, 1));
        _columnsRoiPhotoInfo.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
        _columnsRoiPhotoInfo.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoiPhotoInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoiPhotoInfo = new HashSet<TableInfo.Index>(1);
        // The index name, non-unique flag and ascending order must match the CREATE INDEX above,
        // or validation fails.
        _indicesRoiPhotoInfo.add(new TableInfo.Index("index_roi_photo_info_url", false, Arrays.asList("url"), Arrays.asList("ASC")));
        final TableInfo _infoRoiPhotoInfo = new TableInfo("roi_photo_info", _columnsRoiPhotoInfo, _foreignKeysRoiPhotoInfo, _indicesRoiPhotoInfo);
        final TableInfo _existingRoiPhotoInfo = TableInfo.read(_db, "roi_photo_info");
        // Room treats a false result as a failed migration and does not open the database.
        if (!_infoRoiPhotoInfo.equals(_existingRoiPhotoInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "roi_photo_info(com.garviria.renrenex.imageanalyzer.database.RoiPhotoInfo).\n"
                  + " Expected:\n" + _infoRoiPhotoInfo + "\n"
                  + " Found:\n" + _existingRoiPhotoInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsFaceItem = new HashMap<String, TableInfo.Column>(11);
        _columnsFaceItem.put("parent_url", new TableInfo.Column("parent_url", "TEXT", true, 0, null, 1));
        _columnsFaceItem.put("left", new TableInfo.Column("left", "INTEGER", true, 0, null, 1));
        _columnsFaceItem.put("top", new TableInfo.Column("top", "INTEGER", true, 0, null, 1));
        _columnsFaceItem.put("right", new TableInfo.Column("right", "INTEGER", true, 0, null, 1));
        _columnsFaceItem.put("bottom", new TableInfo.Column("bottom", "INTEGER", true, 0, null, 1));
        _columnsFaceItem.put("bluriness_score", new TableInfo.Column("bluriness_score", "REAL", true, 0, null, 1));
        _columnsFaceItem.put("smileProb", new TableInfo.Column("smileProb", "REAL", true, 0, null, 1));
        _columnsFaceItem.put("eyeOpenProb", new TableInfo.Column("eyeOpenProb", "REAL", true, 0, null, 1));
        _columnsFaceItem.put("horizontalRotationDegree", new TableInfo.Column("horizontalRotationDegree", "REAL", true, 0, null, 1));
        _columnsFaceItem.put("verticalRotationDegree", new TableInfo.Column("verticalRotationDegree", "REAL", true, 0, null, 1));
        // id is the only primary-key column of roi_face_item, so its position is 1.
        _columnsFaceItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFaceItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFaceItem = new HashSet<TableInfo.Index>(1);
        _indicesFaceItem.add(new TableInfo.Index("index_roi_face_item_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoFaceItem = new TableInfo("roi_face_item", _columnsFaceItem, _foreignKeysFaceItem, _indicesFaceItem);
        final TableInfo _existingFaceItem = TableInfo.read(_db, "roi_face_item");
        if (!_infoFaceItem.equals(_existingFaceItem)) {
          return new RoomOpenHelper.ValidationResult(false, "roi_face_item(com.garviria.renrenex.imageanalyzer.database.FaceItem).\n"
                  + " Expected:\n" + _infoFaceItem + "\n"
                  + " Found:\n" + _existingFaceItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5c1e0a3f6b2d4e7a9c8b1d2e3f4a5b6c");
    // The file name comes from the configuration, as does the helper factory used below.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configuration's factory builds the actual SQLite helper, so the SQLite implementation is
    // chosen by whoever built the database.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // false: neither table declares a foreign key, matching the empty foreign-key sets checked
    // above. Both tables are emptied, but the tables themselves are not dropped.
    performClear(false, "roi_photo_info", "roi_face_item");
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // There are no auto-migrations for schema version 1, so the list is empty.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration needs a spec, so the set is empty.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // FaceItemDao needs no type converters, which the empty list records.
    _typeConvertersMap.put(FaceItemDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  // Creates at most one DAO; the locked second check stops two racing threads from each building one.
  @Override
  public FaceItemDao photoDao$collage() {
    // Once the DAO is built, this read of the volatile field returns it without taking the lock.
    if (photoDao != null) {
      return photoDao;
    } else {
      synchronized(this) {
        if (photoDao == null) {
          // RoiDao is built over this database and is then returned to every later caller.
          photoDao = new RoiDao(this);
        }
        return photoDao;
      }
    }
  }
}
