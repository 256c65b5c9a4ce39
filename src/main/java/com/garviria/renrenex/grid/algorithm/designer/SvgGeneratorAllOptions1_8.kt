/*
 * Declares one full-height slot in 0..1 values, with requireExtraNormalize set to false.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_8 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        // 0.15625+0.6875=0.84375, which leaves 0.15625 on each side, so the slot is centred
        // horizontally.
        grid.rectSlot(
            RectF(0.15625f, 0.0f, SizeF(0.6875f, 1.0f)),
            requireExtraNormalize = false,
        )
    }
}
