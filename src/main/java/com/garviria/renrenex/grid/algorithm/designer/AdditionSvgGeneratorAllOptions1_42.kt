/*
 * Adds four rectangular slots: a 400 by 320 slot at the origin, a 240 by 320 slot at 400, 320, and
 * two 200 by 194 slots at 446.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_42 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(0.0f, 446.0f, SizeF(200.0f, 194.0f)))
        grid.rectSlot(RectF(200.0f, 446.0f, SizeF(200.0f, 194.0f)))
        grid.rectSlot(RectF(0.0f, 0.0f, SizeF(400.0f, 320.0f)))
        // 400 + 240 and 320 + 320 both equal 640.
        grid.rectSlot(RectF(400.0f, 320.0f, SizeF(240.0f, 320.0f)))
    }
}
