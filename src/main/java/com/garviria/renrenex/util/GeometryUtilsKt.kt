/*
 * Converts between Android graphics types and the CB* shapes, finds the rotated corners and
 * axis-aligned bounds of a positioned scrap, scales sizes down to a maximum side and builds a
 * rounded-rectangle Path. getBoundingRect is built on getCorners, while the other helpers stand
 * alone.
 */
package com.garviria.renrenex.util

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.Rect
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRect
import com.garviria.common.CBRectF
import com.garviria.common.CBRoundedRectF
import com.garviria.common.CBSize
import com.garviria.common.Quadruple
import comparison.ComparableUtil

/**
 * Takes the minimum and maximum x and y over the four corners, so the box encloses all of them
 * whatever the rotation.
 */
fun CBPositioning.getBoundingRect(scrapWidth: Float, scrapHeight: Float): CBRectF {
    return getCorners(scrapWidth, scrapHeight).run {
        CBRectF(
            left = ComparableUtil.min(first.x, second.x, third.x, forth.x),
            top = ComparableUtil.min(first.y, second.y, third.y, forth.y),
            right = ComparableUtil.max(first.x, second.x, third.x, forth.x),
            bottom = ComparableUtil.max(first.y, second.y, third.y, forth.y)
        )
    }
}

/**
 * Calculate four corners of this positioning.
 */
fun CBPositioning.getCorners(scrapWidth: Float, scrapHeight: Float):
        Quadruple<CBPointF, CBPointF, CBPointF, CBPointF>{

    // Create four different corner of the positioning
    val origin = point
    // Half-size offsets from the centre: a 4x2 scrap gives (2,1) and (-2,1) before rotation and
    // translation by point.
    val corner1Raw = CBPointF(scrapWidth / 2f, scrapHeight / 2f)
    val corner2Raw = CBPointF(-scrapWidth / 2f, scrapHeight / 2f)
    val corner1 = corner1Raw.rotateRadians(rotateInRadians) + origin
    val corner2 = corner2Raw.rotateRadians(rotateInRadians) + origin
    // The remaining two corners come from mirroring the first two about origin instead of being
    // rotated separately.
    val corner3 = corner1.mirror(origin)
    val corner4 = corner2.mirror(origin)

    return Quadruple(corner1, corner2, corner3, corner4)
}

fun Bitmap.toCBSize(): CBSize = CBSize(width, height)

/**
 * Shrinks the longer side to size and keeps the aspect ratio; sizes whose sides are within size
 * come back unchanged. Example: 2000x1000 with size 1000 gives 1000x500 (1000/2000*1000), and
 * 1500x1500 gives 1000x1000. toInt truncates the scaled side.
 */
fun CBSize.scaleToFit(size: Int): CBSize {
    val sizeLarger = size
    var newWidth = width
    var newHeight = height
    if (width > height && width > size) {
        newWidth = sizeLarger
        newHeight = (sizeLarger.toFloat() / width.toFloat() * height.toFloat()).toInt()
    } else if (height > width && height > size) {
        newHeight = sizeLarger
        newWidth = (sizeLarger.toFloat() / height.toFloat() * width.toFloat()).toInt()
    } else if (height == width && height > size) {
        newWidth = sizeLarger
        newHeight = sizeLarger
    }

    return CBSize(newWidth, newHeight)
}

fun Rect.toCBRect() = CBRect(left, top, right, bottom)

/**
 * toInt truncates toward zero, so 1.9 becomes 1 and -1.9 becomes -1.
 */
fun CBRectF.toIntCBRect(): CBRect = CBRect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())

fun Rect.toCBRectF() = CBRectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

fun CBRoundedRectF.toRoundedPath(): Path = Path().apply {
    // width and height are the straight edge lengths left between the corner arcs.
    val width = right - left - 2 * cornerRadius
    val height = bottom - top - 2 * cornerRadius
    // Starts on the right edge just below the top-right arc and runs counter-clockwise on screen:
    // each arc sweeps -90 degrees, and each rLineTo crosses one straight edge.
    moveTo(right, top + cornerRadius)
    arcTo(right - 2 * cornerRadius, top, right, top + 2 * cornerRadius, 0f, -90f, false)
    rLineTo(-width, 0f)
    arcTo(left, top, left + 2 * cornerRadius, top + 2 * cornerRadius, 270f, -90f, false)
    rLineTo(0f, height)
    arcTo(left, bottom - 2 * cornerRadius, left + 2 * cornerRadius, bottom, 180f, -90f, false)
    rLineTo(width, 0f)
    arcTo(right - 2 * cornerRadius, bottom - 2 * cornerRadius, right, bottom, 90f, -90f, false)
    rLineTo(0f, -height)
    close()
}
