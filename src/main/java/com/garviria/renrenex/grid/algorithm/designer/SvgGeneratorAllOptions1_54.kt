/*
 * Called as a function with a GridCreationScope, registers eight rectSlot areas, each with
 * requireExtraNormalize set, splitting a 640 by 640 layout into three 213.3-wide columns.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_54 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // The middle column is two 320-tall halves, listed bottom one first, at y 320 and then y 0.
    grid.rectSlot(RectF(213.3f, 320.0f, SizeF(213.3f, 320.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(213.3f, 0.0f, SizeF(213.3f, 320.0f)), requireExtraNormalize = true)
    // Outer columns at x 426.6 and x 0 each stack three 213.3 squares at y 426.6, 213.3 and 0.
    grid.rectSlot(RectF(426.6f, 426.6f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(426.6f, 213.3f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(426.6f, 0.0f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 426.6f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 213.3f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 0.0f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
  }
}
