/*
 * Adds two half-width columns as rect slots, each split into two rows at a different height so
 * that the horizontal seams are staggered.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions25 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            rectSlot(RectF(0f, 0f, SizeF(0.5f, 0.45625f)), requireExtraNormalize = false)
            // The left column splits at 0.45625, and 0.45625 + 0.54375 = 1.
            rectSlot(RectF(0f, 0.45625f, SizeF(0.5f, 0.54375f)), requireExtraNormalize = false)
            // The right column mirrors the left: its upper cell takes 0.54375 and its lower cell
            // starts there with the remaining 0.45625.
            rectSlot(RectF(0.5f, 0f, SizeF(0.5f, 0.54375f)), requireExtraNormalize = false)
            rectSlot(RectF(0.5f, 0.54375f, SizeF(0.5f, 0.45625f)), requireExtraNormalize = false)
        }
    }
}
