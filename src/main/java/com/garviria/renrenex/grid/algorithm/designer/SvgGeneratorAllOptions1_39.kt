/*
 * Registers two 0.5 squares across the top half and three cells across the bottom half, all in
 * fractional coordinates with requireExtraNormalize false.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_39 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.0f, size = SizeF(width = 0.5f, height = 0.5f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.5f, y = 0.0f, size = SizeF(width = 0.5f, height = 0.5f)), requireExtraNormalize = false)
        // The bottom widths 0.33125 + 0.334375 + 0.334375 sum to 1.0. The second cell starts at
        // 0.33125 and the third at 0.33125 + 0.334375 = 0.665625.
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.5f, size = SizeF(width = 0.33125f, height = 0.5f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.33125f, y = 0.5f, size = SizeF(width = 0.334375f, height = 0.5f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.665625f, y = 0.5f, size = SizeF(width = 0.334375f, height = 0.5f)), requireExtraNormalize = false)
    }
}
