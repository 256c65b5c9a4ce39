/*
 * Adds four rectangular slots in two 249-wide columns at 0 and 391, each split into a 213 part and
 * a 427 part, in opposite order.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_37 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(0.0f, 213.0f, SizeF(249.0f, 427.0f)))
        // 391 + 249 = 640, and no slot covers the strip from 249 to 391.
        grid.rectSlot(RectF(391.0f, 0.0f, SizeF(249.0f, 427.0f)))
        grid.rectSlot(RectF(0.0f, 0.0f, SizeF(249.0f, 213.0f)))
        grid.rectSlot(RectF(391.0f, 427.0f, SizeF(249.0f, 213.0f)))
    }
}
