package com.garviria.util.android.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Size
import android.util.SizeF

/**
 * Converts a Drawable to a Bitmap with the given size (in pixels). If size == null, the Drawable's
 * intrinsic size will be used unless it doesn't have it (e.g. a solid color).
 */
fun Drawable.toBitmap(size: Size? = null): Bitmap {
    // With no size, the drawable's own bitmap is returned, not a copy.
    if (size == null && this is BitmapDrawable) {
        return this.getBitmap()
    }
    // A drawable reporting -1 intrinsic size, like a solid color, cannot size the bitmap.
    require(size != null
        || (intrinsicWidth > 0 && intrinsicHeight > 0)) { "converting Drawable without intrinsic size" }

    val bitmapSize = size ?: Size(intrinsicWidth, intrinsicHeight)
    // Maps intrinsic size onto the target. E.g. intrinsic 50x50 into 100x200 gives 2x4.
    val scale = if (size != null) SizeF(
        size.width.toFloat() / intrinsicWidth,
        size.height.toFloat() / intrinsicHeight
    ) else SizeF(
        /* width = */ 1f,
        /* height = */ 1f
    )
    val bitmap = Bitmap.createBitmap(bitmapSize.width, bitmapSize.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.scale(scale.width, scale.height)
    // The new bounds stay on this drawable after the call.
    this.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    this.draw(canvas)
    return bitmap
}
