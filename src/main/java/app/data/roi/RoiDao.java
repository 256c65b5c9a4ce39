/*
 * Stores photos and the face regions found in them in two tables: roi_photo_info, keyed by url,
 * and roi_face_item, which links to a photo through parent_url. The constructor builds the insert
 * adapters and shared delete statements once, and every call reuses them. Each public method runs
 * its one statement inside its own transaction. findRoiPhoto reads the photo row and registers its
 * url in a map. It then calls loadFaceItems to fetch all matching face rows in one IN query and
 * attaches them to the photo as a list.
 */
package app.data.roi;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class RoiDao implements FaceItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RoiPhotoInfo> __insertAdapterOfRoiPhotoInfo;

  private final EntityInsertionAdapter<DetectedFace> __insertAdapterOfDetectedFace;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFaceItems;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRoiPhoto;

  public RoiDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRoiPhotoInfo = new EntityInsertionAdapter<RoiPhotoInfo>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that conflicts on a key or unique constraint is replaced,
        // so inserting a photo whose key already exists overwrites it.
        return "INSERT OR REPLACE INTO `roi_photo_info` (`url`,`last_modified_timestamp`,`width`,`height`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RoiPhotoInfo entity) {
        // bindString does not accept null, so a null url is bound explicitly as SQL NULL.
        if (entity.getUrl() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUrl());
        }
        statement.bindLong(2, entity.getLastModifiedTimestamp());
        statement.bindLong(3, entity.getWidth());
        statement.bindLong(4, entity.getHeight());
      }
    };
    this.__insertAdapterOfDetectedFace = new EntityInsertionAdapter<DetectedFace>(__db) {
      @Override
      public String createQuery() {
        // The last placeholder goes through nullif(?, 0), so a group id of 0 is written as NULL
        // and any other value is written as given. Example: getGroupId() 0 gives id NULL, and 7
        // gives id 7.
        return "INSERT OR REPLACE INTO `roi_face_item` (`parent_url`,`left`,`top`,`right`,`bottom`,`bluriness_score`,`smileProb`,`eyeOpenProb`,`horizontalRotationDegree`,`verticalRotationDegree`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DetectedFace entity) {
        if (entity.getParentUrl() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getParentUrl());
        }
        statement.bindLong(2, entity.getLeft());
        statement.bindLong(3, entity.getTop());
        statement.bindLong(4, entity.getRight());
        statement.bindLong(5, entity.getBottom());
        statement.bindDouble(6, entity.getBlurinessScore());
        statement.bindDouble(7, entity.getSmileProb());
        statement.bindDouble(8, entity.getEyeOpenProb());
        statement.bindDouble(9, entity.getHorizontalRotationDegree());
        statement.bindDouble(10, entity.getVerticalRotationDegree());
        // Parameter 11 is the group id, and it fills the `id` column through the nullif above.
        statement.bindLong(11, entity.getGroupId());
      }
    };
    this.__preparedStmtOfDeleteFaceItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every face row whose parent_url equals the bound url. A null url binds NULL,
        // which matches no rows because parent_url = NULL is never true in SQL.
        final String _query = "DELETE FROM roi_face_item where parent_url=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRoiPhoto = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM roi_photo_info where url=?";
        return _query;
      }
    };
  }

  /**
   * Appends face rows to the lists already held in _map, matching each row's parent_url to a key.
   * It never adds keys, so the caller must put in one list per url first. The method returns at
   * once when the map is empty.
   */
  private void loadFaceItems(final ArrayMap<String, ArrayList<DetectedFace>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Query in batches of at most 999 keys.
    if (_map.size() > 999) {
      // 999 keeps each IN list within SQLite's traditional default limit on bound parameters. Each
      // chunk map holds the caller's own list objects, so rows added during recursion land in the
      // original lists. Example: 2100 keys lead to recursive calls with 999, 999 and 102 keys.
      ArrayMap<String, ArrayList<DetectedFace>> _tmpInnerMap = new ArrayMap<String, ArrayList<DetectedFace>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      while(_mapIndex < _map.size()) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          loadFaceItems(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<DetectedFace>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the leftover keys, and is skipped when the key count was an exact multiple of 999.
      if(_tmpIndex > 0) {
        loadFaceItems(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `parent_url`,`left`,`top`,`right`,`bottom`,`bluriness_score`,`smileProb`,`eyeOpenProb`,`horizontalRotationDegree`,`verticalRotationDegree`,`id` FROM `roi_face_item` WHERE `parent_url` IN (");
    final int _inputSize = __mapKeySet.size();
    // Adds one placeholder per key, separated by commas; three keys give (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding follows the key set's iteration order, and any order works because IN does not
    // depend on order.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "parent_url");
      // Without a parent_url column no row can be matched back to a list, so the method returns;
      // the finally block still closes the cursor.
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed positions follow the column order of the SELECT built above, and parent_url is
      // both position 0 and _itemKeyIndex.
      final int _cursorIndexOfParentUrl = 0;
      final int _cursorIndexOfLeft = 1;
      final int _cursorIndexOfTop = 2;
      final int _cursorIndexOfRight = 3;
      final int _cursorIndexOfBottom = 4;
      final int _cursorIndexOfBluninessScore = 5;
      final int _cursorIndexOfSmileProbability = 6;
      final int _cursorIndexOfEyesOpenProbability = 7;
      final int _cursorIndexOfHorizontalRotationDegree = 8;
      final int _cursorIndexOfVerticalRotationDegree = 9;
      final int _cursorIndexOfId = 10;
      while (_cursor.moveToNext()) {
        final ArrayList<DetectedFace> _tmpFaceItems;
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        _tmpFaceItems = _map.get(_tmpKey);
        // Rows whose parent_url has no list in the map are skipped.
        if (_tmpFaceItems != null) {
          final DetectedFace _item;
          final String _tmpParentUrl;
          if (_cursor.isNull(_cursorIndexOfParentUrl)) {
            _tmpParentUrl = null;
          } else {
            _tmpParentUrl = _cursor.getString(_cursorIndexOfParentUrl);
          }
          final int _tmpLeft;
          _tmpLeft = _cursor.getInt(_cursorIndexOfLeft);
          final int _tmpTop;
          _tmpTop = _cursor.getInt(_cursorIndexOfTop);
          final int _tmpRight;
          _tmpRight = _cursor.getInt(_cursorIndexOfRight);
          final int _tmpBottom;
          _tmpBottom = _cursor.getInt(_cursorIndexOfBottom);
          final float _tmpBlurinessScore;
          _tmpBlurinessScore = _cursor.getFloat(_cursorIndexOfBluninessScore);
          final float _tmpSmileProbability;
          _tmpSmileProbability = _cursor.getFloat(_cursorIndexOfSmileProbability);
          final float _tmpEyesOpenProbability;
          _tmpEyesOpenProbability = _cursor.getFloat(_cursorIndexOfEyesOpenProbability);
          final float _tmpHorizontalRotationDegree;
          _tmpHorizontalRotationDegree = _cursor.getFloat(_cursorIndexOfHorizontalRotationDegree);
          final float _tmpVerticalRotationDegree;
          _tmpVerticalRotationDegree = _cursor.getFloat(_cursorIndexOfVerticalRotationDegree);
          // The constructor takes the ten data columns, and id is set afterwards through
          // setGroupId.
          _item = new DetectedFace(_tmpParentUrl,_tmpLeft,_tmpTop,_tmpRight,_tmpBottom,_tmpBlurinessScore,_tmpSmileProbability,_tmpEyesOpenProbability,_tmpHorizontalRotationDegree,_tmpVerticalRotationDegree);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _item.setGroupId(_tmpId);
          _tmpFaceItems.add(_item);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * No type converters are needed, because every column maps to a string, an integer or a float.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteRoiPhoto(final String url) {
    // Room rejects this blocking call when the thread is inside a suspending (coroutine)
    // transaction.
    this.__db.assertNotSuspendingTransaction();
    // The shared statement must go back through release in the finally block so later calls can
    // reuse it.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteRoiPhoto.acquire();
    if (url == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, url);
    }
    // If executeUpdateDelete throws, setTransactionSuccessful is never reached, so endTransaction
    // rolls back and the table stays unchanged.
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteRoiPhoto.release(_stmt);
    }
  }

  @Override
  public void deleteFaceItems(final String url) {
    this.__db.assertNotSuspendingTransaction();
    // Follows the same acquire, bind, transaction and release order as deleteRoiPhoto, applied to
    // roi_face_item.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteFaceItems.acquire();
    if (url == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, url);
    }
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteFaceItems.release(_stmt);
    }
  }

  @Override
  public void insertFaceItem(final DetectedFace faceItem) {
    this.__db.assertNotSuspendingTransaction();
    // Each call commits on its own, so inserting many faces one by one makes many commits unless
    // the caller wraps them in an outer transaction.
    this.__db.beginTransaction();
    try {
      this.__insertAdapterOfDetectedFace.insert(faceItem);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * Returns the photo with this url together with its face list, or null when no row matches. The
   * photo read and the face read share one transaction.
   */
  @Override
  public RoiPhotoWithItems findRoiPhoto(final String url) {
    final String _sql = "SELECT * FROM roi_photo_info where url = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
        final int _cursorIndexOfLastModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified_timestamp");
        final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
        final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
        // In the first pass each url on the cursor gets one empty list; LIMIT 1 allows at most
        // one. The map tells loadFaceItems which parent_url values to fetch.
        final ArrayMap<String, ArrayList<DetectedFace>> _collectionFaceItems = new ArrayMap<String, ArrayList<DetectedFace>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          _tmpKey = _cursor.getString(_cursorIndexOfUrl);
          if (_collectionFaceItems.get(_tmpKey) == null) {
            _collectionFaceItems.put(_tmpKey, new ArrayList<DetectedFace>());
          }
        }
        // Moves the cursor back before the first row, and the second pass below reads that row
        // again with moveToFirst.
        _cursor.moveToPosition(-1);
        loadFaceItems(_collectionFaceItems);
        final RoiPhotoWithItems _result;
        if (_cursor.moveToFirst()) {
          final RoiPhotoInfo _tmpRoiPhoto;
          final String _tmpUrl;
          if (_cursor.isNull(_cursorIndexOfUrl)) {
            _tmpUrl = null;
          } else {
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          }
          final long _tmpLastModifiedTimestamp;
          _tmpLastModifiedTimestamp = _cursor.getLong(_cursorIndexOfLastModifiedTimestamp);
          final int _tmpWidth;
          _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
          final int _tmpHeight;
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
          _tmpRoiPhoto = new RoiPhotoInfo(_tmpUrl,_tmpLastModifiedTimestamp,_tmpWidth,_tmpHeight);
          final ArrayList<DetectedFace> _tmpFaceItemsCollection;
          final String _tmpKey_1;
          _tmpKey_1 = _cursor.getString(_cursorIndexOfUrl);
          final ArrayList<DetectedFace> _tmpFaceItemsInnerItemName = _collectionFaceItems.get(_tmpKey_1);
          // If no list was registered for this url, a new empty list is used, so the result never
          // holds a null face list.
          if (_tmpFaceItemsInnerItemName == null) {
            _tmpFaceItemsCollection = new ArrayList<DetectedFace>();
          } else {
            _tmpFaceItemsCollection = _tmpFaceItemsInnerItemName;
          }
          _result = new RoiPhotoWithItems(_tmpRoiPhoto,_tmpFaceItemsCollection);
        } else {
          _result = null;
        }
        // The commit happens only after the result is built, and an exception before this point
        // rolls the transaction back.
        this.__db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // The query object goes back to RoomSQLiteQuery's shared pool and must not be used after
        // this.
        _statement.release();
      }
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void insertRoiPhoto(final RoiPhotoInfo info) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The adapter's INSERT OR REPLACE overwrites an existing row with the same key, and the
      // write commits in its own transaction.
      this.__insertAdapterOfRoiPhotoInfo.insert(info);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }
}
