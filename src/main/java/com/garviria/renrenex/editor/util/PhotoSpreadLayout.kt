/*
 * Computes rectangles for placing photos on a canvas. layoutPhotos first tries a grid layout from
 * GridModels and falls back to spreadPhotos if that throws. spreadPhotos puts each photo, at its
 * own size, on a circle around a touch point or the bound's center, with radii read from the
 * editor environment. A single photo, or a grid with no models, is fitted into the central half of
 * the canvas instead.
 */
package com.garviria.renrenex.editor.util

import android.graphics.Point
import collage.grid.GridModels
import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.debug.recordException
import java.util.Collections
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin

/**
 *
 * Compute Bound and Center point for given photos with(or without) given touching(center) point
 *
 * - Add one Photo at Center Point
 * - Add one Photo at Touched Point
 * - Add multiple Photos in a spread layout at Center Point
 *
 */
object PhotoSpreadLayout {
  /**
   * Scales the size with its aspect ratio kept, then centers it in the bound. With isFillBound the
   * result covers the bound and one side may overflow; without it the result fits inside. For
   * example, a 200x100 bound and a 100x100 size fit as 100x100 at left 50, or fill as 200x200 at
   * top -50.
   */
  private fun fitInBound(sourceSize: CBSizeF, bound: CBRectF, isFillBound: Boolean): CBRectF {
    // Fall back to a default size when the given size has no area.
    val inputSize = if (sourceSize.width <= 0 || sourceSize.height <= 0) {
      recordException(IllegalArgumentException("Width/Height of given photo is invalid, (${sourceSize.width},${sourceSize.height})"))
      val defaultSize = AppEnvironment.ConfigDefaults.defaultSize
      CBSizeF(defaultSize.toFloat(), defaultSize.toFloat())
    } else sourceSize

    val containerSizeRatio = (bound.width / bound.height).toDouble()
    val sizeRatio = (inputSize.width / inputSize.height).toDouble()
    val scale = if (isFillBound) {
      if (containerSizeRatio > sizeRatio) {
        (bound.width / inputSize.width).toDouble()
      } else {
        bound.height.toDouble() / inputSize.height
      }
    } else {
      if (containerSizeRatio > sizeRatio) {
        (bound.height / inputSize.height).toDouble()
      } else {
        bound.width.toDouble() / inputSize.width
      }
    }

    // Sizes and offsets are truncated to whole pixels, so the result can be up to a pixel smaller
    // than the bound.
    val width = floor(inputSize.width * scale).toInt()
    val height = floor(inputSize.height * scale).toInt()
    val left = (bound.left + ((bound.width - width) / 2)).toInt()
    val top = (bound.top + ((bound.height - height) / 2)).toInt()
    return CBRectF(
      left.toFloat(),
      top.toFloat(),
      (left + width).toFloat(),
      (top + height).toFloat()
    )
  }

  /**
   * Keeps current±offset inside [min, max]. The left-edge branch returns offset, which equals
   * min+offset only because callers pass min 0. For example, with offset 30 and max 500, a current
   * of 10 gives 30 and 490 gives 470.
   */
  private fun clampToRange(current: Int, offset: Int, min: Int, max: Int): Int {
    return when {
      current - offset < min -> offset // In Left Edge
      current + offset > max -> max - offset // In Right Edge
      else -> current // In Between Edges
    }
  }

  private fun layoutSizes(sizes: List<CBSizeF>, canvas: CBRectF): List<CBRectF> {
    // First, check if there's only one photo to fill in
    if (sizes.size == 1) {
      // A ratio of 0.5 halves both width and height, leaving a quarter of the area in the middle.
      val scaledBound = scaleAtCenter(canvas, 0.5f)
      return Collections.nCopies(1, fitInBound(sizes[0], scaledBound, false))
    }

    val models = GridModels.GridModelBuilder()
      .setBound(canvas)
      .setPhotoSizes(sizes)
      .setAlgorithms(GridModels.GridAlgorithm.PRESETS.defaultSet())
      .build()
    val result = ArrayList<CBRectF>()
    // With no grid model, every photo gets a rectangle fitted into the same central area, so they
    // overlap.
    if (models.isEmpty()) {
      val scaledBound = scaleAtCenter(canvas, 0.5f)
      for (size in sizes) {
        result.add(fitInBound(size, scaledBound, false))
      }
    } else {
      // Only the first model returned by the builder is used, and one rectangle is produced per
      // slot of that model.
      val model = models[0]
      for (h in model.slots) {
        result.add(h.toRect(canvas.width.toInt(), canvas.height.toInt()))
      }
    }

    return result
  }

  private fun resolveCenter(center: CBPointF, targetRadius: Int, bound: CBRectF): Point {
    // A coordinate of -1 on either axis means the bound's center is used on that axis only.
    val originX = (if (center.x != -1f) center.x else bound.centerX()).toInt()
    val originY = (if (center.y != -1f) center.y else bound.centerY()).toInt()
    return Point(
      clampToRange(originX, targetRadius, 0, bound.width.toInt()),
      clampToRange(originY, targetRadius, 0, bound.height.toInt())
    )
  }

  private fun scaleAtCenter(bound: CBRectF, ratio: Float): CBRectF {
    val width = bound.width * ratio
    val height = bound.height * ratio
    val left = bound.left + (bound.width - width) / 2
    val top = bound.top + (bound.height - height) / 2
    return CBRectF(left, top, left + width, top + height)
  }

  private fun spreadAroundPoint(maxRadius: Int, stepRadius: Int, sizes: List<CBSizeF>, touch: CBPointF, bound: CBRectF): List<CBRectF> {
    // The radius grows by stepRadius for each photo after the first and is capped at maxRadius.
    // For example, step 20, max 100 and 4 photos give 60, while one photo gives 0 and sits on the
    // center.
    val circleRadius = min(maxRadius, stepRadius * (sizes.size - 1)).toFloat()
    val center = resolveCenter(touch, circleRadius.toInt(), bound)

    val result = ArrayList<CBRectF>()
    for ((index, size) in sizes.withIndex()) {
      val halfWidth = size.width / 2
      val halfHeight = size.height / 2

      // Integer division: 3 photos sit at 0, 120 and 240 degrees, while 7 photos step by 51
      // degrees. Each photo uses its own position in the list.
      val degree = (360 / sizes.size * index).toFloat()
      val radians = (degree / 180 * PI).toFloat().toDouble()
      // Sine drives x and cosine drives y, so index 0 is placed at +radius along y from the
      // center. Each rectangle keeps the photo's unscaled size.
      val originX = (sin(radians) * circleRadius).toInt() + center.x
      val originY = (cos(radians) * circleRadius).toInt() + center.y
      result.add(
        CBRectF(
          originX - halfWidth, originY - halfHeight,
          originX + halfWidth, originY + halfHeight
        )
      )
    }

    return result
  }

  fun layoutPhotos(photoSizes: List<CBSizeF>, canvas: CBRectF): List<CBRectF> {
    // Any exception from the grid layout falls back to a spread around the canvas center.
    return try {
      layoutSizes(photoSizes, canvas)
    } catch (e : Exception) {
      spreadPhotos(photoSizes, canvas, null)
    }
  }

  fun spreadPhotos(photoSizes: List<CBSizeF>, bound: CBRectF, touchPoint: CBPointF?): List<CBRectF> {
    // Both dimensions are truncated to whole pixels before use.
    val maxRadius = EditorEnvironment.environment.getDimension(EditorDimension.SpreadScrapMaxRadius).toInt()
    val stepRadius = EditorEnvironment.environment.getDimension(EditorDimension.SpreadScrapStepRadius).toInt()
    // Without a touch point the photos circle the bound's center.
    return if (touchPoint == null) {
      val defaultPont = CBPointF(bound.centerX(), bound.centerY())
      spreadAroundPoint(maxRadius, stepRadius, photoSizes, defaultPont, bound)
    }
    else {
      spreadAroundPoint(maxRadius, stepRadius, photoSizes, touchPoint, bound)
    }
  }
}
