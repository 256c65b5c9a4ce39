/*
 * Defines a single path-shaped slot, 640 wide and 580.11 tall, through svgSlot with fillMode set.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsLambda5 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // The path starts at the top-left, goes down the left edge to y 451, and follows cubic curves
    // to (640, 562). It then rises up the right edge to (640, 0) and closes back at the origin.
    grid.svgSlot(
      bounds = RectF(0f, 0f, SizeF(640f, 580.11f)),
      path = "M0,0 C0,0 0.0151313003,568.182114 0,451 C134.908501,455.130306 194.910166,485.334604 325.784547,533.169515 C471.011444,586.250305 578.708313,592.005554 640,562 C640,609.802719 640,0 640,0 L0,0 L0,0 Z",
      fillMode = true,
    )
  }
}
