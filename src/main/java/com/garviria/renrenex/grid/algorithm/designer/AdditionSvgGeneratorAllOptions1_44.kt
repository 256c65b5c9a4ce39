/*
 * Adds four rectangular slots in columns 310 and 330 wide. The right column is split at 213, and
 * the left column has slots only at 0 and 427.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_44 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(310.0f, 0.0f, SizeF(330.0f, 213.0f)))
        grid.rectSlot(RectF(310.0f, 213.0f, SizeF(330.0f, 427.0f)))
        // 427 + 213 = 640; no slot covers the left band from 213 to 427.
        grid.rectSlot(RectF(0.0f, 427.0f, SizeF(310.0f, 213.0f)))
        grid.rectSlot(RectF(0.0f, 0.0f, SizeF(310.0f, 213.0f)))
    }
}
