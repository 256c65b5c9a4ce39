/*
 * Adds four rectangular slots in two 249-high rows at 0 and 391, each split into a 427 part and a
 * 213 part, in opposite order.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_38 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(0.0f, 0.0f, SizeF(427.0f, 249.0f)))
        grid.rectSlot(RectF(213.0f, 391.0f, SizeF(427.0f, 249.0f)))
        // 426.998 + 213.002 = 640, so this slot has the same far edge as the slot at 213 in the
        // lower row.
        grid.rectSlot(RectF(426.998f, 0.0f, SizeF(213.002f, 249.0f)))
        grid.rectSlot(RectF(0.0f, 391.0f, SizeF(213.0f, 249.0f)))
    }
}
