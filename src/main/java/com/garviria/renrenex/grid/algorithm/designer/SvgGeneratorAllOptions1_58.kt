/*
 * Called as a function with a GridCreationScope, registers nine rectSlot areas, each with
 * requireExtraNormalize set, tiling a 640 by 640 layout. A 320 square sits in the center at 160,
 * 160, and the eight slots around it form a pinwheel.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_58 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.rectSlot(RectF(160.0f, 160.0f, SizeF(320.0f, 320.0f)), requireExtraNormalize = true)
    // Top row check: the tall slot covers 0 to 160, a square 160 to 320, and a wide slot 320 to
    // 640.
    grid.rectSlot(RectF(0.0f, 0.0f, SizeF(160.0f, 320.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(480.0f, 320.0f, SizeF(160.0f, 320.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(320.0f, 0.0f, SizeF(320.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 480.0f, SizeF(320.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(160.0f, 0.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(480.0f, 160.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(320.0f, 480.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 320.0f, SizeF(160.0f, 160.0f)), requireExtraNormalize = true)
  }
}
