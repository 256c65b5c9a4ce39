/*
 * Answers whether a media Uri is a GIF or a video, using the Uri text, its MediaStore table or a
 * ContentResolver query. The Context for queries is taken lazily from ServiceLocator on first use.
 */
package com.garviria.util.media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.garviria.util.android.ext.getIntByName
import com.garviria.util.android.ext.getStringByName
import java.util.Locale
import com.garviria.util.ServiceLocator
import app.util.tryOrNull

object MediaTypeChecker {

  private val context: Context by lazy { ServiceLocator.get(Context::class.java) }

  fun isGif(uri: Uri): Boolean = hasSuffix(uri, "gif")

  fun isVideo(uri: Uri): Boolean {
    // An unknown table from fromUri gives false; only FILE rows need a query of the MEDIA_TYPE
    // column.
    return when (MediaStoreTable.fromUri(uri) ?: return false) {
      MediaStoreTable.IMAGE -> false
      MediaStoreTable.VIDEO -> true
      MediaStoreTable.FILE -> {
        context.contentResolver.query(uri, null, null, null, null)?.use {
          // An empty result or a null cursor gives false.
          if (!it.moveToFirst()) return false
          val mediaType = it.getIntByName(MediaStore.Files.FileColumns.MEDIA_TYPE)
          mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        } ?: false
      }
    }
  }

  private fun hasSuffix(uri: Uri, suffix: String): Boolean {
    // The scheme match ignores case; schemes other than file and content, or none, throw
    // IllegalArgumentException.
    return when (uri.scheme?.lowercase(Locale.getDefault())) {
      ContentResolver.SCHEME_FILE -> hasFileSuffix(uri, suffix)
      ContentResolver.SCHEME_CONTENT -> hasContentSuffix(uri, suffix)
      else -> throw IllegalArgumentException("unknown scheme from uri, $uri")
    }
  }

  private fun hasFileSuffix(uri: Uri, suffix: String): Boolean {
    return uri.toString().endsWith(".$suffix", true)
  }

  private fun hasContentSuffix(uri: Uri, suffix: String): Boolean {
    val mimeType = tryOrNull {
      context.contentResolver.query(uri, null, null, null, null)?.use {
        if (!it.moveToFirst()) null
        else it.getStringByName(MediaStore.MediaColumns.MIME_TYPE)
      }
    } ?: return false
    // E.g. the MIME type "image/gif" ends with "gif" and gives true; a null cursor or no row gives
    // false above.
    return mimeType.endsWith(suffix, true)
  }
}
