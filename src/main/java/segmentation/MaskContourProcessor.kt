/*
 * Turns a mask bitmap into a smoothed mask plus its traced contour. Optional preprocessing runs
 * fixed filler, expander and clearer passes over the pixel array and rebuilds an ARGB_4444 bitmap.
 * The contour is thinned to every sampleRate-th point, refilled by linear interpolation, averaged
 * over three-point windows and filled in white on a new ARGB_8888 bitmap. sampleRate sets both the
 * sampling stride and the interpolation count.
 */
package segmentation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.garviria.common.CBPath
import com.garviria.common.CBPointF
import com.garviria.util.android.ext.createFromPixels
import com.garviria.util.android.ext.toPixelArray
import obtato.BorderFiller
import obtato.ContourTracer
import obtato.EdgeClearer
import obtato.LargestRegionFiller
import obtato.OutlineExpander

/**
 * 1. Trace contour
 * 2. Extract points
 * 3. Interpolate & Smoothing
 * 4. Draw a mask using contour
 */
class MaskContourProcessor : SmoothMaskProcessor {

    // todo 要做成參數
    private var sampleRate = 10

    override fun findBitmapContour(
        input: Bitmap,
        requirePreProcess: Boolean,
        foregroundColor: Int,
        backgroundColor: Int
    ): Pair<Bitmap, CBPath> {
        val mask = if (requirePreProcess) preProcess(input) else input
        val contour = traceContour(mask, foregroundColor, backgroundColor)
        // An empty contour skips rendering, so the caller gets the mask as it stands together with
        // the empty path.
        return if (contour.points.isEmpty()) {
            mask to contour
        } else {
            val maskWithSmoothedContour = renderContour(contour, mask.width, mask.height)
            maskWithSmoothedContour to contour
        }
    }

    private fun preProcess(input: Bitmap): Bitmap {
        val width = input.width
        val height = input.height
        // Each pass gets this same array, which then becomes the bitmap, so their effect has to
        // land on the array itself.
        val singleIslandMask = input.toPixelArray()
        singleIslandMask.cleanMask(width, height)
        singleIslandMask.removeIslands(width, height)
        return singleIslandMask.createFromPixels(width, height, Bitmap.Config.ARGB_4444)
    }

    private fun traceContour(
        maskImage: Bitmap,
        foregroundColor: Int,
        backgroundColor: Int
    ): CBPath {
        val pixels = maskImage.toPixelArray()
        val contourTracer = ContourTracer(
            pixels,
            maskImage.width,
            maskImage.height,
            foregroundColor,
            backgroundColor
        )
        return CBPath(contourTracer.traceContour())
    }

    private fun IntArray.cleanMask(width: Int, height: Int): IntArray {
        BorderFiller(
            this,
            width,
            height,
            Color.WHITE,
            Color.TRANSPARENT
        ).fillFromBorder()
        LargestRegionFiller(
            this,
            width,
            height,
            0.03f,
            Color.WHITE, Color.TRANSPARENT
        ).keepLargestRegion()
        return this
    }

    private fun renderContour(contour: CBPath, width: Int, height: Int): Bitmap {
        // Example with sampleRate 10: a 25-point contour keeps indices 0, 10 and 20, interpolation
        // turns them into 21 points, and smoothing leaves 18.
        val sampledPoints = contour.sampleContour(sampleRate)
        val interpolatedPoints = sampledPoints.interpolatePoints(sampleRate)
        val smoothedPoints = interpolatedPoints.smoothPoints()
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val path = Path()
        // The first point starts the path and each later one adds a straight segment; an empty
        // list leaves the result fully transparent.
        smoothedPoints.forEachIndexed { index, point ->
            if (index == 0) {
                path.moveTo(point.x, point.y)
            } else {
                path.lineTo(point.x, point.y)
            }
        }
        canvas.save()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
        }
        canvas.drawPath(path, paint)
        canvas.restore()
        return result
    }

    private fun CBPath.sampleContour(sampleRate: Int): List<CBPointF> {
        // Index 0 is always kept, so a non-empty contour gives a non-empty list, which
        // interpolatePoints needs when it reads this[0].
        return points.filterIndexed { index, _ -> index % sampleRate == 0 }
    }

    /**
     * Adds sampleRate − 1 evenly spaced points between each pair of neighbours, giving 1 + (n − 1)
     * × sampleRate points; (0,0) then (10,0) at rate 10 gains (1,0) … (9,0). The list must not be
     * empty.
     */
    private fun List<CBPointF>.interpolatePoints(sampleRate: Int): List<CBPointF> {
        val smoothPoints = mutableListOf<CBPointF>()
        var previousPoint = this[0]
        smoothPoints.add(previousPoint)
        for (point in this.subList(1, size)) {
            val xDelta = point.x - previousPoint.x
            val yDelta = point.y - previousPoint.y
            for (i in 1 until sampleRate) {
                val newPoint = CBPointF(
                    previousPoint.x + (xDelta / sampleRate.toFloat()) * i,
                    previousPoint.y + (yDelta / sampleRate.toFloat()) * i
                )
                smoothPoints.add(newPoint)
            }
            smoothPoints.add(point)
            previousPoint = point
        }
        return smoothPoints
    }

    /**
     * Output i is the mean of inputs i to i + 2, and there are size − 3 outputs, so fewer than
     * four inputs give an empty list and a blank mask.
     */
    private fun List<CBPointF>.smoothPoints(): List<CBPointF> {
        val smoothPoints = mutableListOf<CBPointF>()
        if (size < 3) return smoothPoints
        var xSum = 0f
        var ySum = 0f
        for (index in 0 until 3) {
            xSum += this[index].x
            ySum += this[index].y
        }
        for (index in 3 until size) {
            val newPoint = CBPointF(xSum / 3f, ySum / 3f)
            smoothPoints.add(newPoint)
            // Slides the window on by one point after the mean of the previous window has been
            // stored.
            xSum = xSum - this[index - 3].x + this[index].x
            ySum = ySum - this[index - 3].y + this[index].y
        }
        return smoothPoints
    }

    /**
     * These four passes run in this fixed order on one shared array.
     */
    private fun IntArray.removeIslands(width: Int, height: Int) {
        OutlineExpander(this, width, height, Color.WHITE, Color.TRANSPARENT).expandOutline()
        EdgeClearer(this, width, height, Color.WHITE, Color.TRANSPARENT).clearEdges()
        EdgeClearer(this, width, height, Color.WHITE, Color.TRANSPARENT).clearEdges()
        OutlineExpander(this, width, height, Color.WHITE, Color.TRANSPARENT).expandOutline()
    }

}
