/*
 * Adds one square slot inset by 68/640 ≈ 0.106 on each side, since 68 + 504 + 68 = 640.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGridOption1 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(68/640.0F, 68/640.0F, SizeF(504/640.0f, 504/640.0f)), requireExtraNormalize = false)
    }
}
