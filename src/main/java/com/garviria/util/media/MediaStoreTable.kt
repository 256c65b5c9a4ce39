package com.garviria.util.media

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

/**
 * The MediaStore tables that media uris point into.
 */
enum class MediaStoreTable(private val contentUri: Uri) {
  IMAGE(MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
  VIDEO(MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
  FILE(MediaStore.Files.getContentUri("external"));

  fun uriFromId(id: String): Uri = Uri.withAppendedPath(contentUri, id)

  /**
   * The uri of the cursor's current row in this table, or null when the row has no _ID.
   */
  operator fun get(cursor: Cursor): Uri? = IdFromCursor(cursor)()?.let { uriFromId(it) }

  companion object {
    /**
     * The table the uri points into, or null for a uri outside them.
     */
    fun fromUri(uri: Uri): MediaStoreTable? {
      val text = uri.toString()
      return values().firstOrNull { text.startsWith(it.contentUri.toString()) }
    }

    /**
     * The MediaStore uri of the file at path (a file url or a plain path), or null when MediaStore
     * has no entry for it.
     */
    fun resolveUri(path: String, context: Context): Uri? {
      val file = FileFromPath(Uri.parse(path).path ?: path)()
      @Suppress("DEPRECATION")
      return context.contentResolver.query(
        FILE.contentUri,
        arrayOf(MediaStore.MediaColumns._ID),
        "${MediaStore.MediaColumns.DATA} = ?",
        arrayOf(file.absolutePath),
        null
      )?.use { if (it.moveToFirst()) FILE[it] else null }
    }
  }
}
