/*
 * Adds four rectangular slots: two stacked 320 by 200 slots, a 320 by 400 slot beside them, and a
 * 320 by 240 slot at 400.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_43 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(0.0f, 0.0f, SizeF(320.0f, 200.0f)))
        grid.rectSlot(RectF(0.0f, 200.0f, SizeF(320.0f, 200.0f)))
        grid.rectSlot(RectF(320.0f, 0.0f, SizeF(320.0f, 400.0f)))
        // 400 + 240 = 640; no slot covers 320 to 640 past 400.
        grid.rectSlot(RectF(0.0f, 400.0f, SizeF(320.0f, 240.0f)))
    }
}
