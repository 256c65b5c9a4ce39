/*
 * Declares four rectangular slots in two rows 640 units wide. It is a function object, so it can
 * be passed to any `(GridCreationScope) -> Unit` parameter.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

@Suppress("ClassName", "MagicNumber")
internal object AdditionSvgOption46 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        with(grid) {
            // The top row splits at x = 427 and the bottom row splits at x = 213, so the wide and
            // narrow slots swap sides between rows.
            rectSlot(RectF(x = 213.0f, y = 249.00800000000004f, size = SizeF(width = 427.0f, height = 249.0f)))
            rectSlot(RectF(x = 0.0f, y = 0.0f, size = SizeF(width = 427.0f, height = 249.0f)))
            rectSlot(RectF(x = 0.0f, y = 249.00800000000004f, size = SizeF(width = 213.0f, height = 249.0f)))
            rectSlot(RectF(x = 427.0f, y = 0.0f, size = SizeF(width = 213.0f, height = 249.0f)))
        }
    }
}
