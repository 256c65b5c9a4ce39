/*
 * Pure transforms on collage slots that return a new slot through copyWith instead of changing the
 * receiver: one scales the slot about a normalized reference point, the other moves its origin.
 */
package app.anchor

import com.garviria.common.CBPointF
import com.garviria.renrenex.model.collage.CollageSlot

fun CollageSlot.scaleAround(normalizedReferencePoint: CBPointF, scale: Float): CollageSlot {
    // The reference point stays fixed, so with originX 0.2, reference x 0.5 and scale 2,
    // newOriginX = 0.4 - 0.5 = -0.1.
    val newOriginX = originX * scale + normalizedReferencePoint.x * (1 - scale)
    val newOriginY = originY * scale + normalizedReferencePoint.y * (1 - scale)
    val newWidthRatio = widthRatio * scale
    val newHeightRatio = heightRatio * scale
    return copyWith(
        originX = newOriginX,
        originY = newOriginY,
        widthRatio = newWidthRatio,
        heightRatio = newHeightRatio,
    )
}

fun CollageSlot.shiftBy(normalizedShift: CBPointF): CollageSlot {
    val newOriginX = originX + normalizedShift.x
    val newOriginY = originY + normalizedShift.y
    // Width and height ratios are kept, so only the position moves.
    return copyWith(
        originX = newOriginX,
        originY = newOriginY,
    )
}
