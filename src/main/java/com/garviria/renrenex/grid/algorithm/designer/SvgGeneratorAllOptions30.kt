/*
 * Adds a full-width top area of height 0.665625 and a bottom row of three rect slots, and together
 * they tile the unit square.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions30 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            rectSlot(RectF(0f, 0f, SizeF(1f, 0.665625f)), requireExtraNormalize = false)
            rectSlot(RectF(0f, 0.665625f, SizeF(0.3328125f, 0.334375f)), requireExtraNormalize = false)
            // The column widths 0.3328125, 0.334375 and 0.3328125 sum to 1, with the wider middle
            // column starting at 0.3328125 and the last at 0.6671875; vertically, 0.665625 +
            // 0.334375 = 1.
            rectSlot(RectF(0.3328125f, 0.665625f, SizeF(0.334375f, 0.334375f)), requireExtraNormalize = false)
            rectSlot(RectF(0.6671875f, 0.665625f, SizeF(0.3328125f, 0.334375f)), requireExtraNormalize = false)
        }
    }
}
