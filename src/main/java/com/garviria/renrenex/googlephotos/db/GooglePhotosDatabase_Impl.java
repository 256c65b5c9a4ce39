package com.garviria.renrenex.googlephotos.db;

import androidx.annotation.NonNull;
import androidx.room.f_2;
import androidx.room.o_2;
import androidx.room.w_2;

import b3.g_2;
import b3.h_2;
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
   * The field is volatile so that the double-checked read in getGooglePhotoDao sees a fully built
   * instance.
   */
  private volatile PhotoSource dao;

  @Override
  protected o_2 g() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new o_2(this, _shadowTablesMap, _viewTables, "google_photos");
  }

  @Override
  protected h_2 h(final f_2 configuration) {
    final w_2 _openCallback = new w_2(configuration, new w_2.b_2(20181024) {
      @Override
      public void a(g_2 _db) {
        // The column name phototId must be spelled the same here, in the primary key and in the
        // column map below.
        _db.K("CREATE TABLE IF NOT EXISTS `google_photos` (`phototId` TEXT NOT NULL, `product_url` TEXT NOT NULL, `base_url` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `creation_time` INTEGER NOT NULL, PRIMARY KEY(`phototId`))");
        _db.K("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed after the callback. A schema change needs
        // both updated together.
        _db.K("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4dc23881187357a09cf83938b73e599b')");
      }

      @Override
      public void b(g_2 _db) {
        // The table is dropped before the callbacks in h run.
        _db.K("DROP TABLE IF EXISTS `google_photos`");
        if (GooglePhotosDatabase_Impl.this.h != null) {
          // The size is read once, so the loop does not see callbacks added while it runs.
          final int _size = GooglePhotosDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            GooglePhotosDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(g_2 _db) {
        if (GooglePhotosDatabase_Impl.this.h != null) {
          final int _size = GooglePhotosDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            GooglePhotosDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        // The field a is set before v and the callbacks are called with the database.
        GooglePhotosDatabase_Impl.this.a = _db;
        GooglePhotosDatabase_Impl.this.v(_db);
        if (GooglePhotosDatabase_Impl.this.h != null) {
          final int _size = GooglePhotosDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            GooglePhotosDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        a3.b_2.a(_db);
      }

      @Override
      public w_2.c_2 g(g_2 _db) {
        final HashMap<String, a3.e_2.a_2> _columnsGooglePhotos = new HashMap<String, a3.e_2.a_2>(6);
        // The entries must mirror the CREATE statement. phototId is the only column given 1 as its
        // fourth argument, and it is also the primary key.
        _columnsGooglePhotos.put("phototId", new a3.e_2.a_2("phototId", "TEXT", true, 1, null, 1));
        _columnsGooglePhotos.put("product_url", new a3.e_2.a_2("product_url", "TEXT", true, 0, null, 1));
        _columnsGooglePhotos.put("base_url", new a3.e_2.a_2("base_url", "TEXT", true, 0, null, 1));
        _columnsGooglePhotos.put("width", new a3.e_2.a_2("width", "INTEGER", true, 0, null, 1));
        _columnsGooglePhotos.put("height", new a3.e_2.a_2("height", "INTEGER", true, 0, null, 1));
        _columnsGooglePhotos.put("creation_time", new a3.e_2.a_2("creation_time", "INTEGER", true, 0, null, 1));
        final HashSet<a3.e_2.c_2> _foreignKeysGooglePhotos = new HashSet<a3.e_2.c_2>(0);
        final HashSet<a3.e_2.e_3> _indicesGooglePhotos = new HashSet<a3.e_2.e_3>(0);
        final a3.e_2 _infoGooglePhotos = new a3.e_2("google_photos", _columnsGooglePhotos, _foreignKeysGooglePhotos, _indicesGooglePhotos);
        final a3.e_2 _existingGooglePhotos = a3.e_2.a(_db, "google_photos");
        // On a mismatch this returns false with the expected and found descriptions, for example a
        // missing column or a changed type.
        if (! _infoGooglePhotos.equals(_existingGooglePhotos)) {
          return new w_2.c_2(false, "google_photos(com.garviria.renrenex.googlephotos.db.GooglePhotoEntity).\n"
                  + " Expected:\n" + _infoGooglePhotos + "\n"
                  + " Found:\n" + _existingGooglePhotos);
        }
        return new w_2.c_2(true, null);
      }
    }, "4dc23881187357a09cf83938b73e599b", "276cd2e066c47a1ed9f54db81847b991");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.a)
        .d(configuration.b)
        .c(_openCallback)
        .b();
    final h_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<z2.b_2> j(@NonNull Map<Class<? extends z2.a_2>, z2.a_2> autoMigrationSpecsMap) {
    // This returns an empty list, and nothing is built from the map passed in.
    return Arrays.asList(new z2.b_2[0]);
  }

  @Override
  public Set<Class<? extends z2.a_2>> o() {
    final HashSet<Class<? extends z2.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends z2.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PhotoSource.class, PhotoSourceImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PhotoSource getGooglePhotoDao() {
    // This is double-checked locking. The unlocked read skips the lock once the instance exists,
    // and the locked recheck ensures only one PhotoSourceImpl is ever created.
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
