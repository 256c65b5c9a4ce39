/*
 * Called as a function with a GridCreationScope, registers eight rectSlot areas, each with
 * requireExtraNormalize set, on a 640 by 640 layout of three horizontal bands.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_53 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // Top band: three 213.3 squares at x 0, 213.3 and 426.6; the bottom band at y 426.6 repeats
    // them.
    grid.rectSlot(RectF(0.0f, 0.0f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 426.6f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(213.3f, 0.0f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(213.3f, 426.6f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
    // Middle band at y 213.3 holds two 320-wide halves, the second starting where the first ends.
    grid.rectSlot(RectF(0.0f, 213.3f, SizeF(320.0f, 213.3f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(320.0f, 213.3f, SizeF(320.0f, 213.3f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(426.6f, 0.0f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(426.6f, 426.6f, SizeF(213.3f, 213.3f)), requireExtraNormalize = true)
  }
}
