/*
 * Adds three full-width horizontal bands as rect slots whose offsets and sizes are fractions of
 * one.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions21 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            rectSlot(RectF(0f, 0f, SizeF(1f, 0.33333f)), requireExtraNormalize = false)
            rectSlot(RectF(0f, 0.33333f, SizeF(1f, 0.33333f)), requireExtraNormalize = false)
            // The last band is 0.33334 tall so the three heights sum to exactly 1 (0.33333 +
            // 0.33333 + 0.33334).
            rectSlot(RectF(0f, 0.66666f, SizeF(1f, 0.33334f)), requireExtraNormalize = false)
        }
    }
}
