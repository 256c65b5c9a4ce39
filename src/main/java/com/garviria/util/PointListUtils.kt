package com.garviria.util

import android.graphics.Path
import com.garviria.common.CBPointF
import kotlin.math.atan2
import kotlin.math.pow

object PointListUtils {

    /**
     * Computes the direction angle from the second-to-last point to the last point.
     * Uses compass convention: 0° = north (up), 90° = east (right),
     * 180° = south (down), -90° = west (left), range -180° to +180°.
     */
    @JvmStatic
    fun lastSegmentAngle(pts: List<CBPointF>): Double {
        // Fewer than two points give no direction, so 0.0 (north) is returned.
        if (pts.size < 2) return 0.0
        val (x1, y1) = pts[pts.size - 2]
        val (x2, y2) = pts[pts.size - 1]
        // atan2 takes dx first and a negated dy because screen y grows downward. For example,
        // (0,0)->(0,-1) gives 0° and (0,0)->(1,0) gives 90°.
        return Math.toDegrees(atan2((x2 - x1).toDouble(), (-y2 + y1).toDouble()))
    }

    /**
     * Computes the direction angle from the first point to the second point.
     * Uses compass convention: 0° = north (up), 90° = east (right),
     * 180° = south (down), -90° = west (left), range -180° to +180°.
     */
    @JvmStatic
    fun firstSegmentAngle(pts: List<CBPointF>): Double {
        if (pts.size < 2) return 0.0
        val (x1, y1) = pts[0]
        val (x2, y2) = pts[1]
        return Math.toDegrees(atan2((x2 - x1).toDouble(), (-y2 + y1).toDouble()))
    }

    /**
     * Returns a new list with every point's coordinates multiplied by (width, height).
     */
    @JvmStatic
    fun scalePoints(points: List<CBPointF>, width: Float, height: Float): List<CBPointF> =
        points.map { (x, y) -> CBPointF(x * width, y * height) }

    /**
     * Returns the index of the point in [points] closest to ([x], [y]) whose squared
     * distance is below [minDistanceThreshold], or -1 if nothing is within range.
     * Iterates backward so that on ties the point later in the path wins.
     *
     * Stops scanning at the first out-of-range point once an in-range one has been found.
     */
    @JvmStatic
    fun nearestPointIndex(points: List<CBPointF>, x: Float, y: Float, minDistanceThreshold: Float): Int {
        var min = Double.MAX_VALUE
        var nearestIndex = -1
        var foundNear = false
        for (i in points.indices.reversed()) {
            val (px, py) = points[i]
            // This is the squared distance, so the threshold is in squared units too: a radius of
            // 10 needs a threshold of 100.
            val distance = (x - px).toDouble().pow(2) + (y - py).toDouble().pow(2)
            if (distance < minDistanceThreshold) {
                if (distance < min) {
                    min = distance
                    nearestIndex = i
                }
                foundNear = true
            } else if (foundNear) {
                break
            }
        }
        return nearestIndex
    }

    /**
     * True when both ends lie on the same edge of the unit square, where x or y is exactly 0 or 1.
     * The comparison uses exact float equality.
     */
    @JvmStatic
    private fun isAxisAlignedSegment(x1: Float, y1: Float, x2: Float, y2: Float): Boolean =
        (x1 == x2 && (x1 == 0f || x1 == 1f)) ||
                (y1 == y2 && (y1 == 0f || y1 == 1f))

    /**
     * Appends a smooth curve to [path] through the given points using
     * quadratic Bézier curves via midpoint interpolation.
     * Axis-aligned segments on the unit border remain as straight lines.
     */
    @JvmStatic
    fun appendSmoothPath(path: Path, pts: List<CBPointF>) {
        // pts must hold at least one point; an empty list throws here.
        val (sx, sy) = pts[0]
        var prevX = sx
        var prevY = sy
        path.moveTo(prevX, prevY)
        for (i in 1 until pts.size) {
            val (px, py) = pts[i]
            if (isAxisAlignedSegment(prevX, prevY, px, py)) {
                path.lineTo(px, py)
            } else {
                val midX = (prevX + px) / 2f
                val midY = (prevY + py) / 2f
                // The previous point is the control and the midpoint is the end, so consecutive
                // curves meet at the midpoints of the pairs. For example, (0,0)->(2,2) ends at
                // (1,1).
                path.quadTo(prevX, prevY, midX, midY)
                if (i == pts.size - 1) path.lineTo(px, py)
            }
            prevX = px
            prevY = py
        }
    }
}
