/*
 * Writes and reads rows of the google_photos table through Room. The constructor builds one
 * insertion adapter whose INSERT OR REPLACE statement takes a Photo's six fields in column order,
 * and savePhotos runs it for the whole list inside a single transaction. findPhoto binds the id
 * into a one-argument SELECT and rebuilds a Photo from the first row, finding each column by name.
 * When no row matches, it returns null.
 */
package photos;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * The Room access object of the google_photos table: a photo is found by its id, and saving a
 * photo with an id already stored replaces it.
 */
public final class PhotoSourceImpl implements PhotoSource {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every savePhotos call.
   */
  private final EntityInsertionAdapter<Photo> __insertionAdapterOfPhoto;

  public PhotoSourceImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhoto = new EntityInsertionAdapter<Photo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The ? placeholders are numbered 1 to 6 in this column order, and bind below must follow
        // it. OR REPLACE overwrites a row that conflicts on a unique key instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `google_photos` (`phototId`,`product_url`,`base_url`,`width`,`height`,`creation_time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Photo entity) {
        // Index n fills the nth ? of createQuery. Width, height and creation time are bound as
        // longs.
        statement.bindString(1, entity.getPhototId());
        statement.bindString(2, entity.getProductUrl());
        statement.bindString(3, entity.getBaseUrl());
        statement.bindLong(4, entity.getWidth());
        statement.bindLong(5, entity.getHeight());
        statement.bindLong(6, entity.getCreationTime());
      }
    };
  }

  @Override
  public void savePhotos(final List<Photo> photos) {
    __db.assertNotSuspendingTransaction();
    // The whole list shares one transaction. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row written by this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPhoto.insert(photos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Photo findPhoto(final String photoId) {
    final String _sql = "SELECT * FROM google_photos WHERE phototId = ?";
    // acquire hands out a pooled query with one argument slot. release in the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, photoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // moveToFirst is false for an empty result, which gives null. When several rows match, only
      // the first one is read.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      return new Photo(
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phototId")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "product_url")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "base_url")),
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "width")),
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "height")),
          _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time")));
    } finally {
      // Runs on every path, including the early null return, so the cursor is closed and the query
      // released each time.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every column maps directly to a String, int or long.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
