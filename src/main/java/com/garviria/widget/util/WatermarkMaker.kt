package com.garviria.widget.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.garviria.renrenex.google_beta.R

/**
 * Draws the app's watermark into the bottom-right corner of a bitmap, its width a share of the
 * bitmap's width and its height keeping the watermark's aspect ratio (as WatermarkOverlayView
 * shows it in the editor).
 */
class WatermarkMaker(private val context: Context) {

    /**
     * Draws the watermark into [source], which must be mutable, at the editor's share of its
     * width, and returns it.
     */
    fun addWatermark(source: Bitmap): Bitmap {
        val watermark = BitmapFactory.decodeResource(context.resources, getWatermarkResId())
        return addWatermark(source, watermark, DEFAULT_WIDTH_PERCENTAGE)
    }

    companion object {
        private const val DEFAULT_WIDTH_PERCENTAGE = 0.33f

        @JvmStatic
        fun getWatermarkResId(): Int = R.drawable.watermark

        /**
         * Draws [watermark] into [source] (which must be mutable) and returns [source]. For
         * example a 1000x800 bitmap, a 300x100 watermark and 0.33 give a 330x110 watermark at
         * (670, 690).
         */
        @JvmStatic
        fun addWatermark(source: Bitmap, watermark: Bitmap, widthPercentage: Float): Bitmap {
            val width = source.width * widthPercentage
            val height = width / watermark.width * watermark.height
            val dst = RectF(source.width - width, source.height - height, source.width.toFloat(), source.height.toFloat())
            Canvas(source).drawBitmap(watermark, null, dst, Paint(Paint.FILTER_BITMAP_FLAG))
            return source
        }
    }
}
