/*
 * Serves images for file-scheme URLs from local storage. It detects the type by sniffing the
 * file's bytes and reads the bounds from the header. loadImage strips the scheme and passes an
 * absolute path to the shared Glide wait in GlideImageFactory, so requestGlide receives a plain
 * path and wraps it in a File.
 */
package com.garviria.renrenex.image.elrodor.source

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.util.BitmapLoader
import imagedecode.asCbImage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileImageFactory(private val context: Context) : GlideImageFactory() {

    override suspend fun getMediaContentType(url: String): MediaContentType = withContext(Dispatchers.IO) {
        // No MIME lookup is made here; the type comes only from the file contents.
        val file = File(UriScheme.FILE.removePrefix(url))
        MediaContentType.fromStream { file.inputStream() }
    }

    override fun loadImage(requestId: String, url: String, size: DisplaySize): DataHolder<*> =
        awaitResult(requestId, File(UriScheme.FILE.removePrefix(url)).absolutePath, size)

    override fun getOriginalImageSize(url: String): CBSize {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        val uri = Uri.parse(url)
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }

        // If exif orientation is 90º or 270º, we need to switch width and height
        val orientation = BitmapLoader.exifRotation(uri.path)
        return if (orientation == 90 || orientation == 270) {
            CBSize(options.outHeight, options.outWidth)
        } else {
            CBSize(options.outWidth, options.outHeight)
        }
    }

    /**
     * url here is the absolute path produced in loadImage, not the original scheme URL.
     */
    override fun requestGlide(url: String): RequestBuilder<DataHolder<*>> =
        with(Glide.with(context)) { asCbImage().load(File(url)) }
}
