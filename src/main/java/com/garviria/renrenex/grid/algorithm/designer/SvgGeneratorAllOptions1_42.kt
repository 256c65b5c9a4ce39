/*
 * Registers six fractional slots: a wide 0.66875 × 0.46875 slot at the top right and two rows of
 * 0.265625-tall cells below y = 0.46875.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_42 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        // The left column holds two stacked 0.33125-wide cells at y = 0.46875 and y = 0.734375,
        // and 0.46875 + 2 × 0.265625 = 1.0.
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.46875f, size = SizeF(width = 0.33125f, height = 0.265625f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.734375f, size = SizeF(width = 0.33125f, height = 0.265625f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.33125f, y = 0.46875f, size = SizeF(width = 0.33125f, height = 0.265625f)), requireExtraNormalize = false)
        // The right cell of the middle row ends at the edge, since 0.6640625 + 0.3359375 = 1.0.
        gridCreator.rectSlot(bounds = RectF(x = 0.6640625f, y = 0.46875f, size = SizeF(width = 0.3359375f, height = 0.265625f)), requireExtraNormalize = false)
        // The rest of the bottom row is one 0.66875-wide slot, and 0.33125 + 0.66875 = 1.0.
        gridCreator.rectSlot(bounds = RectF(x = 0.33125f, y = 0.734375f, size = SizeF(width = 0.66875f, height = 0.265625f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.33125f, y = 0.0f, size = SizeF(width = 0.66875f, height = 0.46875f)), requireExtraNormalize = false)
    }
}
