/*
 * Called as a function with a GridCreationScope, registers nine rectSlot areas, each with
 * requireExtraNormalize set, on a 640 by 640 layout. The left half is one 320 by 640 slot, and the
 * right half is a two-column, four-row grid of 160 squares.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_55 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // The eight squares take x 320 or 480 and y 0 to 480 in steps of 160.
    grid.rectSlot(RectF(480.0f, 160.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(480.0f, 0.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 0.0f, SizeF(320.0f, 640.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(320.0f, 160.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(320.0f, 0.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(480.0f, 480.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(480.0f, 320.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(320.0f, 480.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(320.0f, 320.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
  }
}
