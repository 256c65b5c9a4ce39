package imagecontour

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Path
import obtato.ContourTracer

/**
 * Finds the outline of the opaque region of a mask bitmap.
 */
class ContourDetector {

    /**
     * Traces the border of the first opaque region met (pixels with alpha of at least half) and
     * returns it as a closed path in the bitmap's pixels; null when the mask has no such region.
     */
    fun detect(mask: Bitmap): Path? {
        val width = mask.width
        val height = mask.height
        val pixels = IntArray(width * height)
        mask.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            pixels[i] = if (Color.alpha(pixels[i]) >= ALPHA_THRESHOLD) FOREGROUND else BACKGROUND
        }

        val points = ContourTracer(pixels, width, height, FOREGROUND, BACKGROUND).traceContour()
        if (points.size < 3) return null

        return Path().apply {
            moveTo(points[0].x, points[0].y)
            for (i in 1 until points.size) {
                lineTo(points[i].x, points[i].y)
            }
            close()
        }
    }

    private companion object {
        const val ALPHA_THRESHOLD = 128
        const val FOREGROUND = 1
        const val BACKGROUND = 0
    }
}
