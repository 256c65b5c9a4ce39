/*
 * Maps a stencil's SVG path into an Android Path positioned within srcWidth by srcHeight pixels.
 */
package com.garviria.util

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import com.garviria.common.CBStencil
import svg.SvgPathParser

fun CBStencil.stencilToPath(srcWidth: Int, srcHeight: Int): Path {
    val path = SvgPathParser.parsePath(svgPath)

    val bounds = RectF()
    path.computeBounds(bounds, true)


    val matrix = Matrix()
    // Centers the path's bounds on the origin so the later scales and rotation pivot on the
    // shape's center.
    matrix.postTranslate(-bounds.width() / 2 - bounds.left, -bounds.height() / 2 - bounds.top)

    val scale = srcWidth.toFloat() / bounds.width()
    matrix.postScale(scale, scale) // Scale the stencil path size to output size

    val dx = centerX * srcWidth
    val dy = centerY * srcHeight
    matrix.postScale(widthScale, widthScale)
    // angle is in radians, and postRotate expects degrees.
    matrix.postRotate((angle / Math.PI * 180).toFloat())
    matrix.postTranslate(dx, dy)
    path.transform(matrix)

    return path
}
