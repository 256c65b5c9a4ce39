/*
 * Adds four square slots: a 427 by 427 square at 213, 213, and three 213 squares that fill the
 * area to its left and above it.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_40 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(213.0f, 0.0f, SizeF(213.0f, 213.0f)))
        // 213 + 427 = 640 on both axes, while the small squares reach only 426.
        grid.rectSlot(RectF(213.0f, 213.0f, SizeF(427.0f, 427.0f)))
        grid.rectSlot(RectF(0.0f, 213.0f, SizeF(213.0f, 213.0f)))
        grid.rectSlot(RectF(0.0f, 0.0f, SizeF(213.0f, 213.0f)))
    }
}
