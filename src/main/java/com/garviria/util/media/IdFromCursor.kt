/*
 * Reads the current row's _ID column as a nullable string, so the cursor must already be on a row.
 */
package com.garviria.util.media

import android.database.Cursor
import android.provider.MediaStore
import com.garviria.util.android.ext.getStringByName

internal class IdFromCursor(private val cursor: Cursor) : () -> String? {
  override fun invoke(): String? {
    return cursor.getStringByName(MediaStore.MediaColumns._ID)
  }
}
