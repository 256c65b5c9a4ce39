package com.garviria.renrenex.image.elrodor.source

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.UriScheme

/**
 * Loads "color://#RRGGBB" and "color://#AARRGGBB" urls as a bitmap filled with that colour, at the
 * requested size (1x1 when no size is given).
 */
internal class ColorImageFactory : ImageSource {

    private fun parseColor(url: String): Int = Color.parseColor(UriScheme.COLOR.removePrefix(url))

    /**
     * A colour has no encoded content, so this is always null.
     */
    override suspend fun getMediaContentType(url: String): MediaContentType? = null

    override fun loadImage(requestId: String, url: String, size: DisplaySize): DataHolder<*> {
        // At the screen's density, which a new bitmap carries on a device.
        val bitmap = Bitmap.createBitmap(
            Resources.getSystem().displayMetrics,
            size.width.coerceAtLeast(1),
            size.height.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        bitmap.eraseColor(parseColor(url))
        return BitmapHolder(bitmap)
    }

    override fun getOriginalImageSize(url: String): CBSize {
        // Checks the url holds a colour, like loadImage does.
        parseColor(url)
        return CBSize(1, 1)
    }
}
