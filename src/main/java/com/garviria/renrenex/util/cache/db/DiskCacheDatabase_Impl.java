/*
 * Defines storage for disk cache bookkeeping in a single cache_metadata table, keyed by path and
 * folder name, that records last access and expiry times. Method h builds a RoomOpenHelper at
 * schema version 1 with a delegate that creates, drops and validates that table, then gives it to
 * the helper factory taken from the configuration. g registers the table with an invalidation
 * tracker. cacheDao lazily builds one shared CacheMetadataDaoImpl.
 */
package com.garviria.renrenex.util.cache.db;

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

import diskcache.CacheDao;
import diskcache.CacheMetadataDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DiskCacheDatabase_Impl extends DiskCacheDatabase {
  // Volatile so the instance published under the lock in cacheDao is visible to the unlocked first
  // read.
  private volatile CacheDao cacheMetadataDao;

  @Override
  protected SupportSQLiteOpenHelper h(DatabaseConfiguration config) {
    // 1 is the schema version handed to the delegate; the two strings after the delegate are the
    // identity and legacy hashes that RoomOpenHelper checks against room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(SupportSQLiteDatabase _db) {
        // Composite key (path, folder_name): a path appears once per folder, so one path under two
        // folder names gives two rows; both times are required integers.
        _db.M("CREATE TABLE IF NOT EXISTS `cache_metadata` (`path` TEXT NOT NULL, `folder_name` TEXT NOT NULL, `last_accessed_time` INTEGER NOT NULL, `expired_time` INTEGER NOT NULL, PRIMARY KEY(`path`, `folder_name`))");
        _db.M("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored in row 42 is the same string passed as the identity hash to
        // RoomOpenHelper below, so both must change together.
        _db.M("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd25a4c20e48d730f816536e3289a7c23')");
      }

      @Override
      public void b(SupportSQLiteDatabase _db) {
        // Only cache_metadata is named for dropping; afterwards each callback in the list read
        // from h receives b with the same database.
        _db.M("DROP TABLE IF EXISTS `cache_metadata`");
        final List<? extends RoomDatabase.Callback> _callbacks = DiskCacheDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.b(_db);
          }
        }
      }

      @Override
      public void c(SupportSQLiteDatabase _db) {
        final List<? extends RoomDatabase.Callback> _callbacks = DiskCacheDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.a(_db);
          }
        }
      }

      @Override
      public void d(SupportSQLiteDatabase _db) {
        // Field a is assigned first, then v and the callbacks receive the same _db, in this fixed
        // order.
        DiskCacheDatabase_Impl.this.a = _db;
        v(_db);
        final List<? extends RoomDatabase.Callback> _callbacks = DiskCacheDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.c(_db);
          }
        }
      }

      @Override
      public void e(SupportSQLiteDatabase _db) {
      }

      @Override
      public void f(SupportSQLiteDatabase _db) {
        // The schema declares no FTS tables; this call clears FTS sync triggers.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult g(SupportSQLiteDatabase _db) {
        // Expected columns: path and folder_name at key positions 1 and 2, matching PRIMARY
        // KEY(`path`, `folder_name`), the two times outside the key (0), all not-null with no
        // default; any difference from what TableInfo.read finds returns a failed result with both
        // descriptions.
        final HashMap<String, TableInfo.Column> _columnsCacheMetadata = new HashMap<String, TableInfo.Column>(4);
        _columnsCacheMetadata.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, 1));
        _columnsCacheMetadata.put("folder_name", new TableInfo.Column("folder_name", "TEXT", true, 2, null, 1));
        _columnsCacheMetadata.put("last_accessed_time", new TableInfo.Column("last_accessed_time", "INTEGER", true, 0, null, 1));
        _columnsCacheMetadata.put("expired_time", new TableInfo.Column("expired_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheMetadata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheMetadata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheMetadata = new TableInfo("cache_metadata", _columnsCacheMetadata, _foreignKeysCacheMetadata, _indicesCacheMetadata);
        final TableInfo _existingCacheMetadata = TableInfo.read(_db, "cache_metadata");
        if (!_infoCacheMetadata.equals(_existingCacheMetadata)) {
          return new RoomOpenHelper.ValidationResult(false, "cache_metadata(com.garviria.renrenex.util.cache.db.CacheMetadataEntity).\n"
                  + " Expected:\n" + _infoCacheMetadata + "\n"
                  + " Found:\n" + _existingCacheMetadata);
        }
        // Reached only when cache_metadata matches.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d25a4c20e48d730f816536e3289a7c23", "cf49f9e209b4bf88ce2c22250f37992e");
    // The RoomOpenHelper is set as the callback, so the delegate's methods run on the helper's
    // lifecycle events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.a)
        .name(config.b)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.c.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only cache_metadata is observed; the shadow-table and view maps are empty because there are
    // no FTS tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cache_metadata");
  }

  @Override
  public CacheDao cacheDao() {
    // Double-checked locking on the database object: one CacheMetadataDaoImpl is built per
    // database even when threads race here.
    if (cacheMetadataDao != null) {
      return cacheMetadataDao;
    } else {
      synchronized(this) {
        if(cacheMetadataDao == null) {
          cacheMetadataDao = new CacheMetadataDaoImpl(this);
        }
        return cacheMetadataDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared; a new empty list is returned per call.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> o() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converter classes needed by the DAO implementation, keyed by the CacheDao interface that
    // cacheDao returns.
    _typeConvertersMap.put(CacheDao.class, CacheMetadataDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
