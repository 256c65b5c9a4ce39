/*
 * Adds a bottom row of three columns below y = 0.578125, then a full-width top area above it, as
 * four rect slots.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions31 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            // The row height 0.421875 plus the top area's 0.578125 gives 1, and the column widths
            // 0.3328125 + 0.334375 + 0.3328125 also sum to 1.
            rectSlot(RectF(0f, 0.578125f, SizeF(0.3328125f, 0.421875f)), requireExtraNormalize = false)
            rectSlot(RectF(0.3328125f, 0.578125f, SizeF(0.334375f, 0.421875f)), requireExtraNormalize = false)
            rectSlot(RectF(0.6671875f, 0.578125f, SizeF(0.3328125f, 0.421875f)), requireExtraNormalize = false)
            // This slot is added after the bottom row even though it lies above it.
            rectSlot(RectF(0f, 0f, SizeF(1f, 0.578125f)), requireExtraNormalize = false)
        }
    }
}
