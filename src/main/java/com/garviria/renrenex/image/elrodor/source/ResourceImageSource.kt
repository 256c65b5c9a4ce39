/*
 * Decodes images packaged as Android resources, where the URL holds the numeric resource id after
 * the scheme prefix; the media type is never reported and always comes back null.
 */
package com.garviria.renrenex.image.elrodor.source

import android.content.Context
import android.graphics.BitmapFactory
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.UriScheme

class ResourceImageSource(private val context: Context) : ImageSource {
    private val scheme = UriScheme.RESOURCE

    override suspend fun getMediaContentType(url: String): MediaContentType? = null

    override fun loadImage(requestId: String, url: String, size: DisplaySize): DataHolder<*> {
        // Integer.valueOf throws NumberFormatException if the rest of the URL is not an integer.
        val resId = Integer.valueOf(scheme.removePrefix(url))

        // An exact size uses the default density scaling; otherwise inScaled = false keeps the
        // resource's stored pixel dimensions.
        val bmp = if (size.isExactSize) {
            BitmapFactory.decodeResource(context.resources, resId)
        } else {
            val options = BitmapFactory.Options().apply { inScaled = false }
            BitmapFactory.decodeResource(context.resources, resId, options)
        }
        return BitmapHolder(bmp)
    }

    override fun getOriginalImageSize(url: String): CBSize {
        val resId = Integer.valueOf(scheme.removePrefix(url))

        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(context.resources, resId, options)
        return CBSize(options.outWidth, options.outHeight)
    }
}
