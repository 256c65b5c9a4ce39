/*
 * Turns the current row of a media store cursor into an ImageInfo, or into a Video when the row's
 * media type is video. mediaFromCursor resolves the row's uri first; if there is none, it records
 * an exception and returns an empty item. Video rows take their duration from the cursor and their
 * display size from VideoInfoReader. Other rows use the cursor's width and height and fall back to
 * the content resolver. Columns are read by name, so the cursor's projection must include them, as
 * MediaRepository's mediaProjection does.
 */
package photopicker

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.video.VideoInfoReader
import com.garviria.common.CBSize
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.Video
import com.garviria.util.android.ext.getImageSize
import com.garviria.util.android.ext.getIntByName
import com.garviria.util.android.ext.getLongByName
import com.garviria.util.debug.recordException
import com.garviria.util.media.MediaStoreTable
import java.io.FileNotFoundException

private fun Cursor.sizeFromCursor(): CBSize? {
    val width = getIntByName(MediaStore.Images.ImageColumns.WIDTH)
    val height = getIntByName(MediaStore.Images.ImageColumns.HEIGHT)
    val orientation = getIntByName(MediaStore.Images.ImageColumns.ORIENTATION)
    // A zero width or height counts as unknown, for example width 0 and height 600. Returning null
    // sends mediaFromCursor to its content resolver fallback.
    return if (width == 0 || height == 0) {
        null
    } else {
        CBSize(width, height).swapBasedOnOrientation(orientation)
    }
}

private fun Cursor.videoFromCursor(context: Context, uri: Uri, uriString: String): ImageInfo {
    return try {
        val duration = getLongByName(MediaStore.Video.VideoColumns.DURATION)
        val size = VideoInfoReader.getDisplaySize(uri, context)
        Video(uriString, uriString, size.first, size.second, duration)
    } catch (e: Throwable) {
        ImageInfo(uriString, 0, 0)
    }
}

fun Cursor.mediaFromCursor(context: Context): ImageInfo {
    // MediaStoreTable.FILE gives the uri for the row the cursor is positioned on.
    val uri = MediaStoreTable.FILE[this]
    if (uri == null) {
        recordException(FileNotFoundException("Cannot found uri from cursor"))
        return ImageInfo.getEmpty()
    }

    val mediaType = getIntByName(MediaStore.Files.FileColumns.MEDIA_TYPE)

    val isVideo = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO

    val uriString = uri.toString()
    if (isVideo) {
        return videoFromCursor(context, uri, uriString)
    } else {
        // try to get size from cursor
        val size = sizeFromCursor() ?: run {
            val contentResolver: ContentResolver = context.contentResolver
            // If neither the cursor nor the resolver yields a size, the item is still returned as
            // 0 by 0, and the failure is recorded rather than thrown.
            contentResolver.getImageSize(uri) ?: CBSize(0, 0).also {
                recordException(IllegalStateException("Cannot identify the size from cursor and uri: $uriString"))
            }
        }
        return ImageInfo(uriString, size.width, size.height)
    }
}
