/*
 * Builds the 2-7 layout as two full-height rectangles placed side by side in 0..1 fractions.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsGrid9 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        with(grid) {
            rectSlot(
                bounds = RectF(0f, 0.0f, SizeF(0.359375f, 1.0f)),
                requireExtraNormalize = false
            )
            // 0.359375 + 0.640625 = 1.0, so this slot starts where the first ends and the pair
            // spans the full width.
            rectSlot(
                bounds = RectF(0.359375f, 0.0f, SizeF(0.640625f, 1.0f)),
                requireExtraNormalize = false
            )
        }
    }
}
