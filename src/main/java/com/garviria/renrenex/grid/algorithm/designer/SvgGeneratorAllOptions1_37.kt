/*
 * Registers a bottom row of three slots first and a top row of two slots second, all in fractional
 * coordinates with requireExtraNormalize false.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_37 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        // The bottom row starts at y = 0.578125 and is 0.421875 tall, which reaches 1.0. Its
        // widths 0.3328125 + 0.334375 + 0.3328125 sum to 1.0, the middle cell is slightly wider,
        // and each x is the sum of the widths to its left.
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.578125f, size = SizeF(width = 0.3328125f, height = 0.421875f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.3328125f, y = 0.578125f, size = SizeF(width = 0.334375f, height = 0.421875f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.6671875f, y = 0.578125f, size = SizeF(width = 0.3328125f, height = 0.421875f)), requireExtraNormalize = false)
        // The two top cells split the width at 0.5 and are 0.5782802 tall.
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.0f, size = SizeF(width = 0.5f, height = 0.5782802f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.5f, y = 0.0f, size = SizeF(width = 0.5f, height = 0.5782802f)), requireExtraNormalize = false)
    }
}
