/*
 * Adds a full-height left half and a right half stacked into three rows, all as rect slots
 * measured in fractions of one.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions26 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            rectSlot(RectF(0f, 0f, SizeF(0.5f, 1f)), requireExtraNormalize = false)
            // The right rows are 0.34375, 0.328125 and 0.328125 tall; each starts where the
            // previous one ends (0.34375, then 0.671875), and together they reach 1.
            rectSlot(RectF(0.5f, 0f, SizeF(0.5f, 0.34375f)), requireExtraNormalize = false)
            rectSlot(RectF(0.5f, 0.34375f, SizeF(0.5f, 0.328125f)), requireExtraNormalize = false)
            rectSlot(RectF(0.5f, 0.671875f, SizeF(0.5f, 0.328125f)), requireExtraNormalize = false)
        }
    }
}
