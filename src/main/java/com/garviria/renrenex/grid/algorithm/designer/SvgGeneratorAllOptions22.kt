/*
 * Adds three full-height vertical columns as rect slots whose offsets and widths are fractions of
 * one.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions22 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            rectSlot(RectF(0f, 0f, SizeF(0.33333f, 1f)), requireExtraNormalize = false)
            // The middle column is 0.33334 wide, so the third column starts at 0.33333 + 0.33334 =
            // 0.66667 and ends at 1.
            rectSlot(RectF(0.33333f, 0f, SizeF(0.33334f, 1f)), requireExtraNormalize = false)
            rectSlot(RectF(0.66667f, 0f, SizeF(0.33333f, 1f)), requireExtraNormalize = false)
        }
    }
}
