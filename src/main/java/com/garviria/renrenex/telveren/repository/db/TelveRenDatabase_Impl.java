/*
 * Builds the Room open helper for the collage-id-mapping database. createOpenHelper wraps a
 * RoomOpenHelper whose delegate creates, drops, validates and opens the single collage_id_mapping
 * table, and the SQLite helper factory from the configuration does the file access. A fresh file
 * gets createAllTables and then onCreate, while an existing file is checked by onValidateSchema.
 * onOpen then stores the handle and starts the invalidation tracker. The DAO is built lazily on
 * the first getCollageDao and cached in a volatile field that the unlocked read and the locked
 * path share.
 */
package com.garviria.renrenex.telveren.repository.db;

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

import app.collage.idmap.CollageIdMappingStore;
import app.collage.idmap.CollageIdMappingStore_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database of My collages, on schema version 1 with one table: the mapping from a local
 * collage id to the id of its cloud backup. The creation SQL, the validation shape and the hash
 * passed to RoomOpenHelper change together.
 */
public final class TelveRenDatabase_Impl extends TelveRenDatabase {
  /** Volatile, so the DAO built under the lock is seen fully built by readers without the lock. */
  private volatile CollageIdMappingStore collageDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and the tracker watches
    // only collage_id_mapping.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "collage_id_mapping");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The 1 given to the Delegate is the schema version. The identity hash passed at the end is
    // compared with the one stored in room_master_table, so a schema that changes without a new
    // version is caught on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A local collage has at most one cloud copy, so the local id is the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collage_id_mapping` (`local_collage_id` INTEGER NOT NULL, `cloud_collage_id` INTEGER NOT NULL, PRIMARY KEY(`local_collage_id`))");
        // This is Room's bookkeeping table, which holds the identity hash that later opens check
        // against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the one passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b7baad82cf870699dcb88294ff2d4bb8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped; room_master_table stays, and its row is overwritten by
        // the INSERT OR REPLACE in createAllTables when the tables are made again.
        _db.execSQL("DROP TABLE IF EXISTS `collage_id_mapping`");
        // mCallbacks may be null, so this loop and the loops in onCreate and onOpen are all
        // guarded; each callback is told the database it ran on.
        if (TelveRenDatabase_Impl.this.mCallbacks != null) {
          final int _size = TelveRenDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            TelveRenDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // This runs after createAllTables on a fresh file, so callbacks already see the table.
        if (TelveRenDatabase_Impl.this.mCallbacks != null) {
          final int _size = TelveRenDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            TelveRenDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored first so that the tracker setup and the callbacks after it work on
        // the database that was just opened.
        TelveRenDatabase_Impl.this.mDatabase = _db;
        TelveRenDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (TelveRenDatabase_Impl.this.mCallbacks != null) {
          final int _size = TelveRenDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            TelveRenDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // This removes Room's FTS content-sync triggers after a migration; this schema declares no
        // FTS table of its own.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCollageIdMapping = new HashMap<String, TableInfo.Column>(2);
        // The arguments are the column name, its type, not-null, its position in the primary key
        // (1 here, 0 for cloud_collage_id, which is not a key column), the default value and a
        // creation-source flag. For example, a file whose cloud_collage_id allows NULL differs in
        // the not-null flag and fails validation.
        _columnsCollageIdMapping.put("local_collage_id", new TableInfo.Column("local_collage_id", "INTEGER", true, 1, null, 1));
        _columnsCollageIdMapping.put("cloud_collage_id", new TableInfo.Column("cloud_collage_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollageIdMapping = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollageIdMapping = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollageIdMapping = new TableInfo("collage_id_mapping", _columnsCollageIdMapping, _foreignKeysCollageIdMapping, _indicesCollageIdMapping);
        // This reads the table's actual shape from SQLite; a table that is absent yields no
        // columns and so fails the equals check.
        final TableInfo _existingCollageIdMapping = TableInfo.read(_db, "collage_id_mapping");
        // On a mismatch Room refuses the database with both shapes in the message.
        if (!_infoCollageIdMapping.equals(_existingCollageIdMapping)) {
          return new RoomOpenHelper.ValidationResult(false, "collage_id_mapping(app.collage.idmap.CollageIdMapping).\n"
                  + " Expected:\n" + _infoCollageIdMapping + "\n"
                  + " Found:\n" + _existingCollageIdMapping);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b7baad82cf870699dcb88294ff2d4bb8");
    // The file name comes from the configuration; the SQLite helper treats a null name as an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // The false is the hasForeignKeys argument, which matches the empty foreign-key set checked in
    // onValidateSchema; only the rows of collage_id_mapping are deleted.
    performClear(false, "collage_id_mapping");
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so this list is empty, and so is the spec set below.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // This maps the DAO class to the converters its implementation reports needing, so Room can
    // match them against the converters the builder supplied.
    _typeConvertersMap.put(CollageIdMappingStore.class, CollageIdMappingStore_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Creates at most one DAO; the locked second check stops two racing threads from each building one.
  @Override
  public CollageIdMappingStore getCollageDao() {
    if (collageDao != null) {
      return collageDao;
    } else {
      synchronized(this) {
        if (collageDao == null) {
          collageDao = new CollageIdMappingStore_Impl(this);
        }
        return collageDao;
      }
    }
  }
}
