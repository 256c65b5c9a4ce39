/*
 * Registers two stacked half-size squares on the left and three rows in the right half, all in
 * fractional coordinates with requireExtraNormalize false.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_38 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.0f, size = SizeF(width = 0.5f, height = 0.5f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.5f, size = SizeF(width = 0.5f, height = 0.5f)), requireExtraNormalize = false)
        // The right-column heights 0.325, 0.35 and 0.325 sum to 1.0. The taller middle row starts
        // at 0.325 and the last row at 0.325 + 0.35 = 0.675.
        gridCreator.rectSlot(bounds = RectF(x = 0.5f, y = 0.0f, size = SizeF(width = 0.5f, height = 0.325f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.5f, y = 0.325f, size = SizeF(width = 0.5f, height = 0.35f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.5f, y = 0.675f, size = SizeF(width = 0.5f, height = 0.325f)), requireExtraNormalize = false)
    }
}
