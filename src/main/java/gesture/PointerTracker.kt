package gesture

import android.graphics.PointF
import android.view.MotionEvent
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Pointer look-ups and the transform that carries one set of pointers onto another.
 */
object PointerTracker {

    /**
     * The index of pointerId in the event; an id that is not down (e.g. INVALID_POINTER_ID)
     * gives the first pointer.
     */
    fun findPointerIndex(event: MotionEvent, pointerId: Int): Int {
        val index = event.findPointerIndex(pointerId)
        return if (index < 0) 0 else index
    }

    /**
     * The similarity transform from startPointers to stopPointers, pointer i to pointer i:
     * [0] and [1] the translation of the centroid, [2] the scale of the mean distance to the
     * centroid, [3] and [4] the sine and cosine of the rotation of the first pointer about the
     * centroid, [5] and [6] the pivot (the start centroid). Scaling about the pivot and then
     * translating maps the start centroid onto the stop centroid. A single pointer only
     * translates.
     */
    fun computeTransform(startPointers: Array<PointF>, stopPointers: Array<PointF>): FloatArray {
        val count = minOf(startPointers.size, stopPointers.size)
        require(count > 0) { "no pointers" }

        val start = centroid(startPointers, count)
        val stop = centroid(stopPointers, count)

        var scale = 1f
        var rotation = 0.0
        if (count > 1) {
            val startSpan = meanDistance(startPointers, count, start)
            val stopSpan = meanDistance(stopPointers, count, stop)
            if (startSpan > 0f) scale = stopSpan / startSpan
            val startAngle = atan2((startPointers[0].y - start.y).toDouble(), (startPointers[0].x - start.x).toDouble())
            val stopAngle = atan2((stopPointers[0].y - stop.y).toDouble(), (stopPointers[0].x - stop.x).toDouble())
            rotation = stopAngle - startAngle
        }

        return floatArrayOf(
            stop.x - start.x,
            stop.y - start.y,
            scale,
            sin(rotation).toFloat(),
            cos(rotation).toFloat(),
            start.x,
            start.y,
        )
    }

    private fun centroid(points: Array<PointF>, count: Int): PointF {
        var x = 0f
        var y = 0f
        for (i in 0 until count) {
            x += points[i].x
            y += points[i].y
        }
        return PointF(x / count, y / count)
    }

    private fun meanDistance(points: Array<PointF>, count: Int, center: PointF): Float {
        var sum = 0f
        for (i in 0 until count) {
            sum += hypot(points[i].x - center.x, points[i].y - center.y)
        }
        return sum / count
    }
}
