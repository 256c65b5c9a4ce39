/*
 * Adds four rectangular slots: two 320 by 354 halves on top, and below them at 354 two 213 by 286
 * slots, one at each end.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_45 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(0.0f, 0.0f, SizeF(320.0f, 354.0f)))
        grid.rectSlot(RectF(0.0f, 354.0f, SizeF(213.0f, 286.0f)))
        grid.rectSlot(RectF(320.0f, 0.0f, SizeF(320.0f, 354.0f)))
        // 354 + 286 = 640 and 427 + 213 = 640; below 354, no slot covers 213 to 427.
        grid.rectSlot(RectF(427.0f, 354.0f, SizeF(213.0f, 286.0f)))
    }
}
