/*
 * Undoes a scrap's rotation for a point by rotating it about the scrap's position by the negative
 * angle, so the result stays in the input's coordinate space.
 */
package com.garviria.renrenex.editor.util

import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning

import kotlin.math.cos
import kotlin.math.sin

object ScrapCoordinateMapper {

    fun toScrapLocal(
        scrapPosition: CBPositioning,
        point: CBPointF
    ): CBPointF {
        val dx = point.x - scrapPosition.point.x
        val dy = point.y - scrapPosition.point.y
        val alpha = -scrapPosition.rotateInRadians.toDouble()
        val x = (cos(alpha).toFloat() * dx - sin(alpha).toFloat() * dy)
        // With rotation π/2 and the point one unit right of the scrap position, alpha is −π/2 and
        // the result is one unit above it (y − 1).
        val y = (dx * sin(alpha).toFloat() + dy * cos(alpha).toFloat())

        return CBPointF(
            x + scrapPosition.point.x,
            y + scrapPosition.point.y
        )
    }
}
