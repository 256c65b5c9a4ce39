/*
 * Adds a top-left quarter, two stacked cells of height 0.25 in the top-right quarter, and a
 * full-width bottom half, as four rect slots.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions29 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            rectSlot(RectF(0f, 0f, SizeF(0.5f, 0.5f)), requireExtraNormalize = false)
            rectSlot(RectF(0.5f, 0f, SizeF(0.5f, 0.25f)), requireExtraNormalize = false)
            rectSlot(RectF(0.5f, 0.25f, SizeF(0.5f, 0.25f)), requireExtraNormalize = false)
            // This slot is added last even though it lies below the other three, and it covers y
            // from 0.5 to 1.
            rectSlot(RectF(0f, 0.5f, SizeF(1f, 0.5f)), requireExtraNormalize = false)
        }
    }
}
