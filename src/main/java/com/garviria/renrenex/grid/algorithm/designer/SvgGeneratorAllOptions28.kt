/*
 * Adds a full-height left half and a right half holding one half-height cell above two
 * quarter-height cells, as four rect slots.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions28 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            rectSlot(RectF(0f, 0f, SizeF(0.5f, 1f)), requireExtraNormalize = false)
            rectSlot(RectF(0.5f, 0f, SizeF(0.5f, 0.5f)), requireExtraNormalize = false)
            // The quarters start at 0.5 and 0.75, so the right column ends exactly at 1.
            rectSlot(RectF(0.5f, 0.5f, SizeF(0.5f, 0.25f)), requireExtraNormalize = false)
            rectSlot(RectF(0.5f, 0.75f, SizeF(0.5f, 0.25f)), requireExtraNormalize = false)
        }
    }
}
