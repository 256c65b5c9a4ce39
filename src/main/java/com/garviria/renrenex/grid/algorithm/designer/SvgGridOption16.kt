/*
 * Lays out three rectangle slots in unit fractions: a full-width top band 0.640625 high, with two
 * half-width cells below it.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGridOption16 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        // 0.640625 + 0.359375 = 1.0 exactly. Both are multiples of 1/64, so the bottom cells meet
        // the top band and the lower edge with no float gap.
        grid.rectSlot(RectF(0f, 0f, SizeF(1.0f, 0.640625f)), requireExtraNormalize = false)
        grid.rectSlot(RectF(0f, 0.640625f, SizeF(0.5f, 0.359375f)), requireExtraNormalize = false)
        grid.rectSlot(RectF(0.5f, 0.640625f, SizeF(0.5f, 0.359375f)), requireExtraNormalize = false)
    }
}
