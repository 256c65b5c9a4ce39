package com.garviria.util.android.ext

import android.graphics.Bitmap

/** The longest side a scrap bitmap keeps, in pixels (the usual GL texture limit). */
private const val MAX_BITMAP_SIDE = 4096

/**
 * This bitmap, scaled down (keeping its ratio) when its longer side exceeds 4096 px, so it can be
 * drawn as one texture; a 8192x2048 bitmap becomes 4096x1024. Smaller bitmaps are returned as they
 * are.
 */
fun Bitmap.maxBitmapSize(): Bitmap {
    val longest = maxOf(width, height)
    if (longest <= MAX_BITMAP_SIDE) return this
    val scale = MAX_BITMAP_SIDE.toFloat() / longest
    return Bitmap.createScaledBitmap(this, (width * scale).toInt(), (height * scale).toInt(), true)
}
