/*
 * Works out pixel sizes for grid cells so they follow the canvas aspect ratio. The horizontal size
 * reshapes the default cell to the canvas shape. The vertical size then scales that result to a
 * required column width.
 */
package com.garviria.renrenex.editor.layoutpicker.view.grid

import com.garviria.common.CBSize
import com.garviria.renrenex.model.CanvasSize

object GridSizes {

  fun computeHorizontalGridSize(canvasSize: CanvasSize, defaultGridSize: CBSize): CBSize {
    return (defaultGridSize.width.toFloat() / defaultGridSize.height).let { defaultAspectRatio ->
      when {
        // Example with a default of 100x150 (ratio 0.667). A canvas ratio of 0.5 gives 50x150. A
        // ratio of 0.8 falls through to the next case and gives 100x125. A ratio of 1 gives
        // 100x100.
        canvasSize.aspectRatio < defaultAspectRatio -> {
          CBSize(
            (canvasSize.aspectRatio * defaultGridSize.height).toInt(),
            defaultGridSize.height
          )
        }
        canvasSize.aspectRatio < 1F -> {
          CBSize(
            defaultGridSize.width,
            (defaultGridSize.width / canvasSize.aspectRatio).toInt()
          )
        }
        canvasSize.aspectRatio == 1F -> CBSize(defaultGridSize.width, defaultGridSize.width)
        else -> {
          val width = defaultGridSize.width * canvasSize.aspectRatio
          val height = (width / canvasSize.aspectRatio)
          CBSize(width.toInt(), height.toInt())
        }
      }
    }
  }

  fun computeVerticalGridSize(
    canvasSize: CanvasSize,
    defaultGridSize: CBSize,
    limitedMaxVerticalGridSize: CBSize,
  ): CBSize {
    return scaleToWidth(
      computeHorizontalGridSize(canvasSize, defaultGridSize), limitedMaxVerticalGridSize
    )
  }

  private fun scaleToWidth(originalSize: CBSize, requiredSize: CBSize): CBSize {
    // Only requiredSize.width counts here. A 100-wide size scaled to 120 uses a factor of 1.2.
    return originalSize.scale(requiredSize.width.toFloat() / originalSize.width)
  }
}
