/*
 * Adds four full-width horizontal bands of equal height 0.25 as rect slots, stacked from top to
 * bottom.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions32 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            // Each band starts where the previous one ends, at 0, 0.25, 0.5 and 0.75, so the bands
            // tile the unit square without gaps.
            rectSlot(RectF(0f, 0f, SizeF(1f, 0.25f)), requireExtraNormalize = false)
            rectSlot(RectF(0f, 0.25f, SizeF(1f, 0.25f)), requireExtraNormalize = false)
            rectSlot(RectF(0f, 0.5f, SizeF(1f, 0.25f)), requireExtraNormalize = false)
            rectSlot(RectF(0f, 0.75f, SizeF(1f, 0.25f)), requireExtraNormalize = false)
        }
    }
}
