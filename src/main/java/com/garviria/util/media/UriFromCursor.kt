/*
 * Builds a Uri for the cursor's current row by reading its _ID as a long and passing its decimal
 * text to mediaType.uriFromId.
 */
package com.garviria.util.media

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.garviria.util.android.ext.getLongByName

private class UriFromCursor(
  private val cursor: Cursor,
  private val mediaType: MediaStoreTable
) : () -> Uri {
  override fun invoke(): Uri {
    val id = cursor.getLongByName(MediaStore.MediaColumns._ID).toString()
    return mediaType.uriFromId(id)
  }
}
