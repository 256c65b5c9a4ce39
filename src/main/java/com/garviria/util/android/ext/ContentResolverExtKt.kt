/*
 * Reads image metadata through the content resolver: the modified time and orientation by provider
 * queries, and the pixel size by decoding only the image header. getImageSize calls getOrientation
 * so the size it returns accounts for rotation. Each function returns 0 or null in place of a
 * value it could not read.
 */
package com.garviria.util.android.ext

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import app.util.tryOrNull
import com.garviria.common.CBSize
import com.garviria.util.android.AppHolder
import java.io.InputStream

/**
 * Returns the last modified time in seconds from the content provider.
 */
fun ContentResolver.getDateModified(url: String): Long {
    // The query matches _ID against the uri's last path segment, so ".../media/42" looks up row 42
    // in the table from AppHolder.uriProvider.
    val uri   = Uri.parse(url)
    val sdate = tryOrNull {
        val cur = query(
            AppHolder.uriProvider.getUri(),
            arrayOf(MediaStore.Images.Media.DATE_MODIFIED),
            MediaStore.Images.Media._ID + " = ?",
            arrayOf(uri.lastPathSegment),
            null)
        // A null cursor or an empty result ends up as 0.
        cur?.use { if (it.moveToFirst()) it.getLong(0) else 0L }
    }
    return sdate ?: 0L
}

/**
 * Returns the orientation from the content provider.
 */
fun ContentResolver.getOrientation(uri: Uri): Int {
    return tryOrNull {
        val cur = query(uri, null, null, null, null)
        // A null or empty cursor gives 0.
        cur.use { if (it?.moveToFirst() == true) it.getIntByName(MediaStore.Images.Media.ORIENTATION) else 0 }
    } ?: 0
}

/**
 * Returns the image resolution straight from the image itself.
 */
fun ContentResolver.getImageSize(uri: Uri): CBSize? {
    var inputStream: InputStream? = null
    return try {
        inputStream = openInputStream(uri)

        val options = BitmapFactory.Options().apply {
            // Decoding only the bounds fills outWidth and outHeight without allocating pixels.
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeStream(inputStream, null, options)

        return CBSize(options.outWidth, options.outHeight).swapBasedOnOrientation(getOrientation(uri))
    } catch (ex: Throwable) {
        null
    } finally {
        // The stream is closed on both the success and failure paths.
        inputStream?.close()
    }
}
