/*
 * Extension functions that change a scrap's positioning in place and return that same scrap, so
 * calls can be chained. Each one replaces positioning with a copy that changes only the fields it
 * affects.
 */
package com.garviria.renrenex.editor.util

import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel

/**
 * Extension functions for [BaseScrapModel] that applies a geometric transformation,
 * like rotation/scale/translation.
 */

fun BaseScrapModel.rotateBy(rotation: Float): BaseScrapModel {
    positioning = positioning.copy(rotateInRadians = positioning.rotateInRadians + rotation)
    return this
}

fun BaseScrapModel.scaleAround(referencePoint: CBPointF, scale: Float): BaseScrapModel {
    // The offset from the reference point is scaled, so the reference point stays fixed. For
    // example, point (10,0) with reference (0,0) and scale 2 moves to (20,0) and doubles the
    // scale.
    val diffPoint = (positioning.point - referencePoint).times(scale)
    positioning = positioning.copy(
        point = CBPointF(referencePoint.x + diffPoint.x, referencePoint.y + diffPoint.y),
        scale = positioning.scale.times(scale)
    )
    return this
}

fun BaseScrapModel.translateBy(shift: CBPointF): BaseScrapModel {
    val newPoint = CBPointF(
        x = positioning.point.x + shift.x,
        y = positioning.point.y + shift.y
    )
    positioning = positioning.copy(point = newPoint)
    return this
}

/**
 * Rotates the scrap around the reference point and then shifts it,
 * in a single positioning update.
 */
fun BaseScrapModel.rotateAroundAndTranslate(
    referencePoint: CBPointF, shift: CBPointF, rotation: Float
): BaseScrapModel {
    // The rotation about the reference point comes before the shift is added. The same angle is
    // added to the scrap's own rotation, so its orientation follows the orbit.
    val transform = positioning.point.rotateAround(referencePoint, rotation)
    positioning = positioning.copy(
        point  = CBPointF(transform.x + shift.x, transform.y + shift.y),
        rotateInRadians = positioning.rotateInRadians + rotation
    )
    return this
}
