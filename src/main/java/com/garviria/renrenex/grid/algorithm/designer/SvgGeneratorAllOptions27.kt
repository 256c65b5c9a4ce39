/*
 * Adds a full-width top half and a bottom half divided into three side-by-side cells, all as rect
 * slots measured in fractions of one.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions27 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            rectSlot(RectF(0f, 0f, SizeF(1f, 0.5f)), requireExtraNormalize = false)
            // The column widths 0.34375, 0.328125 and 0.328125 give starts at 0.34375 and 0.671875
            // and sum to 1.
            rectSlot(RectF(0f, 0.5f, SizeF(0.34375f, 0.5f)), requireExtraNormalize = false)
            rectSlot(RectF(0.34375f, 0.5f, SizeF(0.328125f, 0.5f)), requireExtraNormalize = false)
            rectSlot(RectF(0.671875f, 0.5f, SizeF(0.328125f, 0.5f)), requireExtraNormalize = false)
        }
    }
}
