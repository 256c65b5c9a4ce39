/*
 * Adds four rectangular slots: three 160 by 240 slots side by side at 400 on the second axis, and
 * a 480 by 400 slot above them.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_41 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(0.0f, 400.0f, SizeF(160.0f, 240.0f)))
        grid.rectSlot(RectF(160.0f, 400.0f, SizeF(160.0f, 240.0f)))
        grid.rectSlot(RectF(320.0f, 400.0f, SizeF(160.0f, 240.0f)))
        // This slot runs from 160 to 640, while the row below ends at 480.
        grid.rectSlot(RectF(160.0f, 0.0f, SizeF(480.0f, 400.0f)))
    }
}
