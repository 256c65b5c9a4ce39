/*
 * Serves images behind content URIs. It asks the content resolver for the MIME type and falls back
 * to sniffing the stream. It reads the pixel size from the header alone, and hands actual decoding
 * to the shared Glide path in GlideImageFactory. loadImage passes the URL through unchanged, so
 * requestGlide gets the same string that Glide must resolve.
 */
package com.garviria.renrenex.image.elrodor.source

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.util.BitmapLoader
import imagedecode.asCbImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContentImageFactory(private val context: Context) : GlideImageFactory() {

    @SuppressLint("Recycle")
    override suspend fun getMediaContentType(url: String): MediaContentType = withContext(Dispatchers.IO) {
        val uri = Uri.parse(url)
        context.contentResolver.getType(uri)?.let {
            val mime = MediaContentType.fromMimeType(it)
            // A null (unrecognised MIME) or WebpUnknown result is treated as inconclusive, so
            // control falls through to reading the bytes.
            if (mime != null && mime != MediaContentType.WebpUnknown) {
                return@withContext mime
            }
        }

        // Fall back to sniffing the content itself
        MediaContentType.fromStream { context.contentResolver.openInputStream(uri) }
    }
    
    override fun loadImage(requestId: String, url: String, size: DisplaySize): DataHolder<*> {
        return awaitResult(requestId, url, size)
    }

    override fun getOriginalImageSize(url: String): CBSize {
        val options = BitmapFactory.Options()
        // Only the header is parsed, so no pixel memory is allocated; outWidth and outHeight carry
        // the result.
        options.inJustDecodeBounds = true
        val uri = Uri.parse(url)
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }

        // If the orientation is 90º or 270º, we need to switch width and height
        val orientation = BitmapLoader.orientationFromUri(context, uri)
        // Example: a stored 4000x3000 image with orientation 90 is reported as 3000x4000, its size
        // as it appears upright.
        return if (orientation == 90 || orientation == 270) {
            CBSize(options.outHeight, options.outWidth)
        } else {
            CBSize(options.outWidth, options.outHeight)
        }
    }

    override fun requestGlide(url: String): RequestBuilder<DataHolder<*>> = with(Glide.with(context)) {
        asCbImage().load(url)
    }
}
