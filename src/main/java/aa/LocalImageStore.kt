/*
 * Reads and writes images for the app. The staleness check compares a stored analysis record's
 * timestamp with the content resolver's modified date. URL loads go through the resource manager
 * as a Single, and loadBitmap builds on loadImage but accepts only bitmap holders. Local bitmaps
 * are read from and saved as PNG under folders that the file helper resolves from a relative
 * parent path.
 */
package aa

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.util.android.ext.getDateModified
import io.reactivex.Single
import java.io.File
import app.data.roi.ImageAnalysisStore

/**
 * Local Image Store
 *
 * This class is responsible for reading and writing images to the local file system.
 */
class LocalImageStore(
  private val context: Context,
  private val imageFileHelper: ImageFileHelper,
  private val repository: ImageAnalysisStore,
  private val resourcerManager: ResourcerManager,
) {

  fun isStale(imageUrl: String): Boolean {
    // A URL with no stored record counts as not stale, so images that were never analysed are
    // never reported as outdated.
    val record = repository.findRecord(imageUrl) ?: return false

    return record.lastModifiedTimestamp != context.contentResolver.getDateModified(imageUrl)
  }

  fun loadImage(
    url: String,
    displaySize: DisplaySize
  ): Single<DataHolder<*>> {
    return resourcerManager.load(url, displaySize)
      .single()
  }

  fun loadBitmap(
    url: String,
    displaySize: DisplaySize
  ): Single<Bitmap> {
    return loadImage(url, displaySize)
      .map { cbImage ->
        if (cbImage !is BitmapHolder) {
          throw IllegalStateException("Not a static image url: $url")
        }

        cbImage.data
      }
  }


  fun loadLocalBitmap(relativeParentPath: String, childPath: String): Pair<String, Bitmap>? {
    val parentDir = imageFileHelper.getFolder(relativeParentPath)
    val localFile = File(parentDir, childPath)
    // A missing file returns null rather than throwing, so callers must handle the absent case.
    return if (localFile.exists()) {
      val bitmap = localFile.inputStream().use { BitmapFactory.decodeStream(it) }
      localFile.absolutePath to bitmap
    } else {
      null
    }
  }

  fun saveBitmap(bitmap: Bitmap, relativeParentPath: String, childPath: String): String {

    val parentDir = imageFileHelper.getFolder(relativeParentPath)

    // make sure the save path exists
    val file = File(parentDir, childPath)
    // childPath may contain subfolders, so missing intermediate directories are created before the
    // stream is opened.
    file.parentFile?.mkdirs()

    file.outputStream().use {
      // PNG is lossless, so the encoder ignores the quality value of 100.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
    }
    return file.absolutePath
  }
}
