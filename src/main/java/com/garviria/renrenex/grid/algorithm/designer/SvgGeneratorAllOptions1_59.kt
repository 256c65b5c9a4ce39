/*
 * Called as a function with a GridCreationScope, registers nine rectSlot areas, each with
 * requireExtraNormalize set, on a 640 by 640 layout. The middle column, x 160 to 480, is one 320
 * by 640 slot, and each outer column stacks four 160 squares.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_59 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.rectSlot(RectF(160.0f, 0.0f, SizeF(320.0f, 640.0f)), requireExtraNormalize = true)
    // Each outer column lists its squares from y 480 down to 0, with the right column first.
    grid.rectSlot(RectF(480.0f, 480.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(480.0f, 320.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(480.0f, 160.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(480.0f, 0.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 480.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 320.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 160.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 0.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
  }
}
