/*
 * Called as a function with a GridCreationScope, registers nine rectSlot areas, each with
 * requireExtraNormalize set, on a 640 by 640 layout. The right half, from x 320, is one 320 by 640
 * slot, and the left half is a two-column, four-row grid of 160 squares.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_56 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // Squares take x 0 or 160 and y 0 to 480 in steps of 160.
    grid.rectSlot(RectF(160.0f, 160.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(160.0f, 0.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(320.0f, 0.0f, SizeF(320.0f, 640.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 160.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 0.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(160.0f, 480.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(160.0f, 320.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 480.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 320.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
  }
}
