/*
 * Registers five fractional slots in two half-width columns, with the left column split into two
 * rows and the right into three uneven rows; every call passes requireExtraNormalize false.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_35 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        // The left heights add up as 0.625 + 0.375 = 1.0, and the second cell starts where the
        // first ends.
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.0f, size = SizeF(width = 0.5f, height = 0.625f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.625f, size = SizeF(width = 0.5f, height = 0.375f)), requireExtraNormalize = false)
        // Each y in the right column is the running sum of the heights above it: 0, then 0.396875,
        // then 0.396875 + 0.325 = 0.721875, and 0.721875 + 0.278125 = 1.0.
        gridCreator.rectSlot(bounds = RectF(x = 0.5f, y = 0.0f, size = SizeF(width = 0.5f, height = 0.396875f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.5f, y = 0.396875f, size = SizeF(width = 0.5f, height = 0.325f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.5f, y = 0.721875f, size = SizeF(width = 0.5f, height = 0.278125f)), requireExtraNormalize = false)
    }
}
