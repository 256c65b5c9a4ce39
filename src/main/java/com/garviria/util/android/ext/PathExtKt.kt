package com.garviria.util.android.ext

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import com.garviria.common.CBPointF
import com.garviria.common.CBSize
import com.garviria.util.model.toRect
import svg.SvgPathParser
import kotlin.math.max
import kotlin.math.min

/**
 * A path object with the path moved to the center of the size.
 */
fun Path.fitInto(size: CBSize): Path {
    val center = CBPointF(size.width / 2f, size.height / 2f)
    val pathBounds = Rect()
    getBounds(pathBounds)
    // Expects non-empty bounds; a zero dimension makes this division infinite.
    val scaleX = size.width / pathBounds.width().toFloat()
    val scaleY = size.height / pathBounds.height().toFloat()
    val scale = min(scaleX, scaleY)
    // Scaling the center by the same factor lets the shift land it at the size's center. E.g. size
    // 100x100, bounds 0,0–50,25: scale 2, shift (0,25).
    val centerOfPath = CBPointF(pathBounds.exactCenterX() * scale, pathBounds.exactCenterY() * scale)
    val shift = center - centerOfPath
    val (shiftX, shiftY) = shift

    val matrix = Matrix()
    // Scale comes first so the shift is in target coordinates.
    matrix.setScale(scale, scale)
    matrix.postTranslate(shiftX, shiftY)

    return Path()
        .also {
            it.addPath(this, matrix)
            it.close()
        }
}

/**
 * Get [Rect] Bound of the given path.
 */
fun Path.getBounds(bounds: Rect) {
    // Bounds are integers, taken from the region.
    toRegion().getBounds(bounds)
}

/**
 * Parse Svg path string to Path Object.
 *
 * @return Null if the string is empty
 */
fun String.parseSvgPath(): Path? {
    if (this.isEmpty()) return null

    val path = SvgPathParser.parsePath(this)
    val boundsF = RectF()
    path.computeBounds(boundsF, true)

    val matrix = Matrix()
    matrix.postTranslate(-boundsF.left, -boundsF.top)
    // Normalises to the unit box: top-left at origin, longest side 1. E.g. 200x100 becomes 1x0.5.
    val scale = 1f / max(boundsF.width(), boundsF.height())
    matrix.postScale(scale, scale)
    path.transform(matrix)
    return path
}

private val lock = Any()
private val tempRect = RectF()
private val tempRegion = Region()

fun Path.toRegion(): Region {
    // The shared temp objects are only used while holding the lock.
    synchronized(lock) {
        computeBounds(tempRect, true)
        return Region().also {
            // The temps are reused by the next call; only the new Region is returned.
            tempRegion.set(tempRect.toRect())
            it.setPath(this, tempRegion)
        }
    }
}
