/*
 * Serves collage rows from the "collages" SQLite table through a content provider. URIs are
 * matched as either the whole collection or a single numeric id. Insert works only on the
 * collection, while update works only on one row. Deleting a row first gathers the thumbnail files
 * of the collage and its image scraps, then hands their removal off, and deletes the row inside a
 * transaction. Any change notifies the ContentResolver, and a database that cannot be opened is
 * logged, not thrown.
 */
package com.garviria.android.renrenex.model;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garviria.util.ServiceLocator;
import app.shared.core.api.CrashReport;

import com.garviria.android.renrenex.model.database.CollageColumns;
import com.garviria.android.renrenex.model.database.CollageDatabaseHelper;
import com.garviria.android.renrenex.model.gson.BaseScrapModel;
import com.garviria.android.renrenex.model.gson.CollageRoot;
import com.garviria.android.renrenex.model.gson.ImageScrapModel;
import com.garviria.android.renrenex.util.CollageDeserializer;
import com.garviria.android.renrenex.util.CollageProviderConfig;
import com.garviria.android.renrenex.util.CollageSerializer;

import f.i.e.u;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CollageContentProvider extends ContentProvider {
  /**
   * Both getContentUri and the matcher's "collage" paths depend on this segment, so the two must
   * agree.
   */
  public static String collagePath = "/collage";

  private CollageDatabaseHelper databaseHelper;
  private ContentResolver contentResolver;
  private UriMatcher uriMatcher;

  private static String getAuthority() {
    return CollageProviderConfig.authority;
  }

  private CollageSerializer getSerializer() {
    return p.d.f.a.a(CollageSerializer.class);
  }

  private CollageDeserializer getDeserializer() {
    return p.d.f.a.a(CollageDeserializer.class);
  }

  public static Uri getContentUri() {
    return Uri.parse("content://" + getAuthority() + collagePath);
  }

  public static Uri getCollageUri(long id) {
    return ContentUris.withAppendedId(getContentUri(), id);
  }

  /**
   * Built lazily on first use. Code 1 matches "collage", and code 2 matches "collage/" followed by
   * a numeric id.
   */
  private UriMatcher getUriMatcher() {
    if (uriMatcher == null) {
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      final String authority = getAuthority();
      uriMatcher.addURI(authority, "collage", 1);
      uriMatcher.addURI(authority, "collage/#", 2);
    }
    return uriMatcher;
  }

  /**
   * Reads the row by id and takes the collage's own thumbnail. It then serializes the collage to
   * JSON and parses it back as a CollageRoot with the A3 adapter to reach the thumbnail of each
   * image scrap. If no row exists, the list is empty.
   */
  private List<File> getThumbnailFiles(SQLiteDatabase db, long id) throws IOException {
    List<File> fileList = new ArrayList<>();

    // get the thumbnails
    String where = "_id=" + id;
    Cursor cursor = db.query("collages", CollageColumns.projection, where, null, null, null, null);
    try {
    if (cursor.moveToFirst()) {
      Collage collage = getDeserializer().fromCursor(cursor);
      if(collage.getThumbnailFile()!=null){
        fileList.add(collage.getThumbnailFile());
      }

      try {
        CollageRoot collageRoot = CollageRoot.versionedTypeAdapterGson(CollageRoot.VersionEnum.A3)
                .l(getSerializer().toJson(collage), CollageRoot.class);
        for (BaseScrapModel scrapModel : collageRoot.getScraps()) {
          if (scrapModel instanceof ImageScrapModel) {
            ImageScrapModel imageScrapModel = (ImageScrapModel) scrapModel;
            File cacheFile = imageScrapModel.getImage().getThumbnailFile();
            if (cacheFile != null) {
              fileList.add(cacheFile);
            }
          }
        }
      } catch (u e) {
        // The conversion failure is rethrown as an IOException, which delete logs before going on
        // with the row deletion.
        throw new IOException(e.getMessage());
      }
    }
    } finally {
      // The cursor is closed on every path, including when the conversion throws.
      cursor.close();
    }
    return fileList;
  }

  /**
   * Throws AssertionError while PictureFiles is unavailable. Otherwise it deletes only a file
   * whose parent directory equals PictureFiles.cacheDir, and it ignores null files, files
   * elsewhere and the result of delete.
   */
  private void deleteCachedFile(File cacheFile) throws AssertionError {
    if(!PictureFiles.isAvailable()){
      throw new AssertionError();
    }
    if(cacheFile == null || cacheFile.getParentFile() == null
      || !cacheFile.getParentFile().equals(PictureFiles.cacheDir)){
      return;
    }

    cacheFile.delete();
  }

  public int delete(Uri uri, String where, String[] selectionArgs) {
    try {
      SQLiteDatabase db = databaseHelper.getWritableDatabase();

      int result = 0;

      // Any URI other than a single id falls through and returns 0. The caller's where and
      // selectionArgs are never used.
      if (getUriMatcher().match(uri) != 2) {
      } else {
        long id = ContentUris.parseId(uri);

        try {
          db.beginTransaction();
          try {
            // this step is for thumbnails to be deleted
            final List<File> files = getThumbnailFiles(db, id);
            // Wraps the file removal in a Callable for e.j_2.f. Each AssertionError is logged per
            // file, so the remaining files in the loop are still tried.
            e.j_2.f(new Callable<Void>() {
              @Override public Void call() throws Exception {
                for(File file : files){
                  try{
                    deleteCachedFile(file);
                  }catch (AssertionError error){
                    ServiceLocator.get(CrashReport.class).logException(error);
                  }
                }

                return null;
              }
            });
          } catch (IOException ioException) {
            ServiceLocator.get(CrashReport.class).logException(ioException);
          }

          where = "_id=" + id;
          // The caller's selection is replaced so that only the row with this id can be removed.
          result += db.delete("collages", where, null);
          db.setTransactionSuccessful();
        } catch (Throwable throwable) {
          // On any failure the transaction ends without being marked successful, so the row
          // deletion is rolled back and 0 is returned.
          ServiceLocator.get(CrashReport.class).logException(throwable);
          return 0;
        } finally {
          // Runs on success and failure alike, so observers are notified even when nothing was
          // deleted.
          db.endTransaction();
          contentResolver.notifyChange(uri, null);
        }
        return result;
      }
    } catch (SQLiteCantOpenDatabaseException ex) {
      ServiceLocator.get(CrashReport.class).logException(ex);
    }
    return 0;
  }

  public String getType(Uri uri) {
    return null;
  }

  public Uri insert(Uri uri, ContentValues contentValues) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();

    switch (getUriMatcher().match(uri)) {
      case 1:
        // Only the collection URI is accepted; the returned URI appends the new row id and is also
        // the one that gets notified.
        long id = db.insert("collages", null, contentValues);
        Uri newUri = ContentUris.withAppendedId(getContentUri(), id);
        contentResolver.notifyChange(newUri, null);
        return newUri;
      case 2:
        throw new IllegalArgumentException("Unsupported URI=" + uri);
      default:
        throw new IllegalArgumentException("Unsupported URI=" + uri);
    }
  }

  public boolean onCreate() {
    databaseHelper = new CollageDatabaseHelper(this.getContext());
    contentResolver = getContext().getContentResolver();
    return true;
  }

  public Cursor query(Uri uri, String[] stringArray, String where, String[] args,
      String sort) {
    try {
      SQLiteDatabase db = databaseHelper.getReadableDatabase();

      int uriCode = getUriMatcher().match(uri);

      switch (uriCode) {
        case 1:
          return db.query("collages", stringArray, where, args, null, null, sort);
        case 2:
          where = "_id=" + ContentUris.parseId(uri);
          return db.query("collages", stringArray, where, null, null, null, sort);
      }
    } catch (SQLiteCantOpenDatabaseException ex) {
      ServiceLocator.get(CrashReport.class).logException(ex);
    }
    return null;
  }

  @Override public void shutdown() {
    super.shutdown();
    // Closes the helper that was created in onCreate.
    databaseHelper.close();
  }

  public int update(Uri uri, ContentValues contentValues, String where, String[] selectionArgs) {
    try {
      switch (getUriMatcher().match(uri)) {
        case 2:
          long id = ContentUris.parseId(uri);
          SQLiteDatabase db = databaseHelper.getWritableDatabase();
          where = "_id=" + id;
          int result = db.update("collages", contentValues, where, null);
          contentResolver.notifyChange(uri, null);
          return result;
      }
    } catch (SQLiteCantOpenDatabaseException ex) {
      ServiceLocator.get(CrashReport.class).logException(ex);
    }
    return 0;
  }
}
