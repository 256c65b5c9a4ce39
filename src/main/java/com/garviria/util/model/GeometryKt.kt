/*
 * Extension helpers that scale, measure and convert rectangles between RectF, Rect, CBRectF and
 * Path, and test a CBRect list for overlap.
 */
package com.garviria.util.model

import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import com.garviria.common.CBRect
import com.garviria.common.CBRectF

fun RectF.scale(width: Float, height: Float) {
    // Scales in place: left 0.5 with width 200 becomes 100.
    left *= width
    right *= width
    top *= height
    bottom *= height
}

fun RectF.aspectRatio() = width().div(height())

fun List<CBRect>.hasOverlap(): Boolean {
    for (index in indices) {
        // Starting at index + 1 checks each pair once, so a list of fewer than two rects returns
        // false.
        for (otherIndex in index + 1 until size) {
            if (this[index].isOverlappedWith(this[otherIndex])) {
                return true
            }
        }
    }
    return false
}

fun RectF.toPath(pathToReuse: Path? = null): Path {
    val path = pathToReuse?.apply {
        reset()
    } ?: Path()
    path.addRect(this, Path.Direction.CW)
    return path
}

fun RectF.toRect(): Rect {
    // toInt truncates, so 1.9 becomes 1.
    return Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
}

fun CBRectF.toRectF(): RectF {
    return RectF(left, top, right, bottom)
}
