/*
 * Maps local collage ids to cloud backup ids through Room. The constructor prepares an insert
 * adapter and a shared delete statement once for the whole object; the writes wrap each call in a
 * transaction, and the reads acquire a query, run it, read rows with readMapping and always close
 * the cursor and release the query.
 */
package app.collage.idmap;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Room access object of the collage_id_mapping table: a local collage id and the id of its
 * cloud backup. Saving a mapping for a local id already stored replaces it.
 */
public final class CollageIdMappingStore_Impl implements CollageIdMappingStore {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CollageIdMapping> __insertionAdapterOfCollageIdMapping;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByCloudId;

  public CollageIdMappingStore_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCollageIdMapping = new EntityInsertionAdapter<CollageIdMapping>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list order sets the bind indexes below: 1 is the local id, 2 the cloud id.
        return "INSERT OR REPLACE INTO `collage_id_mapping` (`local_collage_id`,`cloud_collage_id`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final CollageIdMapping entity) {
        // Swapping these two indexes would store each pair crossed, with the cloud id in the local
        // column.
        statement.bindLong(1, entity.getLocalCollageId());
        statement.bindLong(2, entity.getCloudCollageId());
      }
    };
    this.__preparedStmtOfDeleteByCloudId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM collage_id_mapping WHERE cloud_collage_id = ?";
      }
    };
  }

  @Override
  public void insertMapping(final CollageIdMapping collageIdMapping) {
    // Room throws here if the call is made inside a suspending transaction, where this blocking
    // write would not join it.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCollageIdMapping.insert(collageIdMapping);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByCloudId(final long cloudCollageId) {
    __db.assertNotSuspendingTransaction();
    // The statement is shared; it is bound before the transaction and released in the outer
    // finally so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCloudId.acquire();
    _stmt.bindLong(1, cloudCollageId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByCloudId.release(_stmt);
    }
  }

  @Override
  public CollageIdMapping findByLocalId(final long localCollageId) {
    return findOne("SELECT * FROM collage_id_mapping WHERE local_collage_id = ?", localCollageId);
  }

  @Override
  public CollageIdMapping findByCloudId(final long cloudCollageId) {
    return findOne("SELECT * FROM collage_id_mapping WHERE cloud_collage_id = ?", cloudCollageId);
  }

  @Override
  public List<CollageIdMapping> getAllMappings() {
    // Zero arguments: the query has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM collage_id_mapping", 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is read directly rather than copied first; null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized to the cursor's row count, so it does not grow while reading.
      final List<CollageIdMapping> _result = new ArrayList<CollageIdMapping>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readMapping(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query goes back to Room's pool of statements.
      _statement.release();
    }
  }

  /** The one row the query finds by its id parameter, or null when there is none. */
  private CollageIdMapping findOne(final String _sql, final long id) {
    // One argument for the single placeholder in either lookup query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first row is read; if several rows match, for example two local ids saved with
      // the same cloud id, findByCloudId returns whichever the cursor gives first.
      return _cursor.moveToFirst() ? readMapping(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks each column up by name on every call; getColumnIndexOrThrow throws
   * IllegalArgumentException if the cursor lacks the column.
   */
  private static CollageIdMapping readMapping(final Cursor _cursor) {
    return new CollageIdMapping(
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "local_collage_id")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_collage_id")));
  }

  /**
   * Empty because both columns are plain longs and need no type converters.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
