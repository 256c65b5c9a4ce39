/*
 * Defines the storage for image analysis results in three SQLite tables. One holds each photo's
 * size and modification time, one holds detected face boxes with their scores, and one holds image
 * tags per model version. createOpenHelper builds a RoomOpenHelper delegate at schema version 2
 * that creates, drops, opens and validates these tables, then hands it to the SQLite helper
 * factory taken from the configuration. The same three table names are repeated in the create,
 * drop and validate steps, the invalidation tracker and clearAllTables, so changing a table means
 * updating every one of those places. The two DAOs are built lazily and shared through volatile
 * fields.
 */
package com.garviria.renrenex.imageanalyzer.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.roi.FaceItemDao;
import app.data.roi.RoiDao;
import imageanalysis.ImageTagDao;
import imageanalysis.ImageTagDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ImageAnalyzerDatabase_Impl extends ImageAnalyzerDatabase {
  // Holds a RoiDao behind its FaceItemDao interface; volatile so an instance published under the
  // lock in getAnalysisDao$collage is visible to threads taking the unlocked first read.
  private volatile FaceItemDao roiDao;

  // Lazily built ImageTagDaoImpl, read without locking first in getFeatureDao, hence volatile.
  private volatile ImageTagDao imageTagDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 2 handed to the delegate is the schema version; the two strings after the delegate are
    // the identity hash and legacy hash that RoomOpenHelper compares with what the database file
    // keeps in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // One row per photo url, with width, height and modification timestamp all required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `roi_photo_info` (`url` TEXT NOT NULL, `last_modified_timestamp` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_roi_photo_info_url` ON `roi_photo_info` (`url`)");
        // Face rows refer to a photo through parent_url, but no foreign key is declared, so
        // removing a roi_photo_info row does not remove its faces; id is assigned by SQLite, and
        // AUTOINCREMENT keeps deleted ids from being reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `roi_face_item` (`parent_url` TEXT NOT NULL, `left` INTEGER NOT NULL, `top` INTEGER NOT NULL, `right` INTEGER NOT NULL, `bottom` INTEGER NOT NULL, `bluriness_score` REAL NOT NULL, `smileProb` REAL NOT NULL, `eyeOpenProb` REAL NOT NULL, `horizontalRotationDegree` REAL NOT NULL, `verticalRotationDegree` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_roi_face_item_id` ON `roi_face_item` (`id`)");
        // Composite key (url, model_version, tag): an image carries a given tag at most once per
        // model version, so one url tagged "cat" by two model versions gives two rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `image_tag` (`url` TEXT NOT NULL, `model_version` TEXT NOT NULL, `tag` TEXT NOT NULL, `score` REAL NOT NULL, `lastAccessed` INTEGER NOT NULL, PRIMARY KEY(`url`, `model_version`, `tag`))");
        // room_master_table keeps a single row with id 42 holding the identity hash; INSERT OR
        // REPLACE rewrites that row instead of adding another, and the string must equal the
        // identity hash passed to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd94e5afddd14d9b8d9c9eb781618e699')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `roi_photo_info`");
        _db.execSQL("DROP TABLE IF EXISTS `roi_face_item`");
        _db.execSQL("DROP TABLE IF EXISTS `image_tag`");
        // Callbacks are told about the destructive migration only after the drops, so they see the
        // emptied schema.
        final List<? extends RoomDatabase.Callback> _callbacks = ImageAnalyzerDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        final List<? extends RoomDatabase.Callback> _callbacks = ImageAnalyzerDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before user
        // callbacks run, so both work against the open connection.
        ImageAnalyzerDatabase_Impl.this.mDatabase = _db;
        internalInitInvalidationTracker(_db);
        final List<? extends RoomDatabase.Callback> _callbacks = ImageAnalyzerDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // The schema has no FTS tables; this call clears FTS sync triggers after a migration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file; the first table that differs returns a failed result carrying both
        // descriptions, and the tables after it are not checked.
        final HashMap<String, TableInfo.Column> _columnsRoiPhotoInfo = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, type, not-null, primary key position (0 means not in the
        // key), default value (none here) and created-from marker; url is position 1, the only key
        // column.
        _columnsRoiPhotoInfo.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, 1));
        _columnsRoiPhotoInfo.put("last_modified_timestamp", new TableInfo.Column("last_modified_timestamp", "INTEGER", true, 0, null, 1));
        _columnsRoiPhotoInfo.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
        _columnsRoiPhotoInfo.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoiPhotoInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoiPhotoInfo = new HashSet<TableInfo.Index>(1);
        // The index must match by name, non-unique flag, column list and ASC order, or validation
        // fails.
        _indicesRoiPhotoInfo.add(new TableInfo.Index("index_roi_photo_info_url", false, Arrays.asList("url"), Arrays.asList("ASC")));
        final TableInfo _infoRoiPhotoInfo = new TableInfo("roi_photo_info", _columnsRoiPhotoInfo, _foreignKeysRoiPhotoInfo, _indicesRoiPhotoInfo);
        final TableInfo _existingRoiPhotoInfo = TableInfo.read(_db, "roi_photo_info");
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
        // id is the single primary key column, position 1.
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
        final HashMap<String, TableInfo.Column> _columnsImageTag = new HashMap<String, TableInfo.Column>(5);
        // Positions 1, 2 and 3 give the key order url, model_version, tag, matching PRIMARY
        // KEY(`url`, `model_version`, `tag`) in createAllTables; swapping two positions would make
        // validation fail against a file built from that statement.
        _columnsImageTag.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, 1));
        _columnsImageTag.put("model_version", new TableInfo.Column("model_version", "TEXT", true, 2, null, 1));
        _columnsImageTag.put("tag", new TableInfo.Column("tag", "TEXT", true, 3, null, 1));
        _columnsImageTag.put("score", new TableInfo.Column("score", "REAL", true, 0, null, 1));
        _columnsImageTag.put("lastAccessed", new TableInfo.Column("lastAccessed", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageTag = new TableInfo("image_tag", _columnsImageTag, _foreignKeysImageTag, _indicesImageTag);
        final TableInfo _existingImageTag = TableInfo.read(_db, "image_tag");
        if (!_infoImageTag.equals(_existingImageTag)) {
          return new RoomOpenHelper.ValidationResult(false, "image_tag(com.garviria.renrenex.imageanalyzer.database.ImageTagEntity).\n"
                  + " Expected:\n" + _infoImageTag + "\n"
                  + " Found:\n" + _existingImageTag);
        }
        // Reached only when all three tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d94e5afddd14d9b8d9c9eb781618e699", "a897c4a293c6597cce844d5c96a85edb");
    // The RoomOpenHelper is installed as the SQLite helper's callback, so create, upgrade and open
    // events of the file run through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // Which helper implementation is built is decided by the factory carried in the configuration.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The shadow-table and view maps are empty because the schema has no FTS tables or views; the
    // three named tables are the ones observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "roi_photo_info","roi_face_item","image_tag");
  }

  @Override
  public void clearAllTables() {
    // Deletes the rows of the three entity tables; false is passed as the first argument, and none
    // of these tables declares a foreign key.
    performClear(false, "roi_photo_info", "roi_face_item", "image_tag");
  }

  @Override
  public FaceItemDao getAnalysisDao$collage() {
    // Double-checked locking: the unlocked read serves the common case, and the recheck under the
    // lock stops two racing threads from each creating a RoiDao.
    if (roiDao != null) {
      return roiDao;
    } else {
      synchronized(this) {
        if(roiDao == null) {
          roiDao = new RoiDao(this);
        }
        return roiDao;
      }
    }
  }

  @Override
  public ImageTagDao getFeatureDao() {
    // Same pattern as getAnalysisDao$collage, locking on the database object, so both DAO getters
    // share one monitor.
    if (imageTagDao != null) {
      return imageTagDao;
    } else {
      synchronized(this) {
        if(imageTagDao == null) {
          imageTagDao = new ImageTagDaoImpl(this);
        }
        return imageTagDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so a new empty list is returned on each call.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: no auto-migration spec classes have to be supplied.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO implementation reports the type converter classes it needs, keyed by the DAO
    // interface that the matching getter returns.
    _typeConvertersMap.put(FaceItemDao.class, RoiDao.getRequiredConverters());
    _typeConvertersMap.put(ImageTagDao.class, ImageTagDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
