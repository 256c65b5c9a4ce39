/*
 * Models a rectangle with a rotation angle about a stored center, and measures another such
 * rectangle in this one's frame. Factories build it from a positioning, centered on its point with
 * size scaled, or from a plain rectangle around that rectangle's own center. Both comparison
 * methods turn the other rectangle's corners around this center by the rotation difference, then
 * compare their bounding extent against this rectangle.
 */
package com.garviria.renrenex.model.collage

import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.common.toRadians

/**
 * A data class representing a rectangle with its center at [center] and rotated at [rotationInDegree] degree.
 */
data class RotationalRectF(
  private val rect: CBRectF,
  private val center: CBPointF,
  private val rotationInDegree: Float,
) {

  companion object {
    /**
     * The size is scaled before subtracting half of it, so the rect stays centered on
     * position.point; point (50,50) with size 40x20 at scale 2 gives an 80x40 rect with left 10
     * and top 30.
     */
    fun fromPositioning(position: CBPositioning, size: CBSizeF): RotationalRectF {
      val scaledSize = size.scale(position.scale)
      val rect = CBRectF(
        left = position.point.x - scaledSize.width / 2,
        top = position.point.y - scaledSize.height / 2,
        size = scaledSize
      )
      return RotationalRectF(rect, position.point, position.rotateInDegree)
    }

    fun fromRect(rect: CBRectF, rotationInDegree: Float): RotationalRectF {
      return RotationalRectF(rect, rect.center, rotationInDegree)
    }
  }

  private val corners: List<CBPointF>
    get() = listOf(
      CBPointF(rect.left, rect.top), CBPointF(rect.right, rect.top),
      CBPointF(rect.left, rect.bottom), CBPointF(rect.right, rect.bottom)
    )

  /**
   * Compute the positioning of [other] relative to our coordinate system.
   */
  fun positioningRelativeTo(other: RotationalRectF): CBPositioning {
    val deltaRotation = other.rotationInDegree - rotationInDegree
    // Corners are turned around this rect's center, not the other's, so their bounding box lands
    // in this rect's frame.
    val corners = other.corners.map {
      it.rotateAround(center, deltaRotation.toRadians())
    }
    val xMin = corners.minOf { it.x }
    val xMax = corners.maxOf { it.x }
    val yMin = corners.minOf { it.y }
    val yMax = corners.maxOf { it.y }
    // Ratio of that bounding box to this rect's size, floored at 1; a 150-wide box over a 100-wide
    // rect gives 1.5.
    val scale = maxOf(
      maxOf(
        (xMax - xMin) / rect.width,
        (yMax - yMin) / rect.height
      ),
      1f
    )
    // The offset is taken between the two stored centers, and the rotation difference is not
    // carried into the result.
    val deltaPoint = other.center - center
    return CBPositioning(deltaPoint, scale = scale)
  }

  /**
   * Scale (at least 1) by which this rect, grown around its center, covers the corners of [other]
   * rotated into this rect's frame.
   */
  fun computeFitScale(other: RotationalRectF): Float {
    val deltaRotation = other.rotationInDegree - rotationInDegree
    val corners = other.corners.map {
      it.rotateAround(center, deltaRotation.toRadians())
    }
    val xMin = corners.minOf { it.x }
    val xMax = corners.maxOf { it.x }
    val yMin = corners.minOf { it.y }
    val yMax = corners.maxOf { it.y }

    // Overflow is divided by the half-extent because growth happens around the center; left 0,
    // width 100 and xMin -10 give 10/50+1 = 1.2.
    val scaleLeft =
      if (xMin >= rect.left) 1f else (rect.left - xMin) / (rect.width / 2) + 1f
    val scaleRight =
      if (xMax <= rect.right) 1f else (xMax - rect.right) / (rect.width / 2) + 1f
    val scaleTop =
      if (yMin >= rect.top) 1f else (rect.top - yMin) / (rect.height / 2) + 1f
    val scaleBottom =
      if (yMax <= rect.bottom) 1f else (yMax - rect.bottom) / (rect.height / 2) + 1f

    return maxOf(
      maxOf(scaleLeft, scaleRight),
      maxOf(scaleTop, scaleBottom)
    )
  }

  override fun toString(): String =
    "CBRotationalRectF(rect=$rect, center=$center, rotationInDegree=$rotationInDegree)"
}
