/*
 * Called as a function with a GridCreationScope, registers nine rectSlot areas, each with
 * requireExtraNormalize set, on a 640 by 640 layout of five 128-high rows. Two 426.6 by 256 blocks
 * fill the top-left and bottom-right corners, and seven 213.3 by 128 slots fill the band between
 * them.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_60 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // The band is listed down the right column, then across y 256, then down the left column.
    grid.rectSlot(RectF(426.6f, 0.0f, SizeF(213.3f, 128.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(426.6f, 128.0f, SizeF(213.3f, 128.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(426.6f, 256.0f, SizeF(213.3f, 128.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(213.3f, 256.0f, SizeF(213.3f, 128.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 256.0f, SizeF(213.3f, 128.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 384.0f, SizeF(213.3f, 128.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 512.0f, SizeF(213.3f, 128.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(213.3f, 384.0f, SizeF(426.6f, 256.0f)), requireExtraNormalize = true)
    grid.rectSlot(RectF(0.0f, 0.0f, SizeF(426.6f, 256.0f)), requireExtraNormalize = true)
  }
}
