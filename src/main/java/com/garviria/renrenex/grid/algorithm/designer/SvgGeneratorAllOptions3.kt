/*
 * Adds one unfilled slot whose path is a circle centred at (320,320) with radius 274, built from
 * four cubic curves.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions3 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            // Unlike the other slots, this one also takes an explicit bound, and 46 + 548 = 594
            // matches the circle's extreme coordinates on both axes.
            svgSlot(
                RectF(46f, 46f, SizeF(548f, 548f)),
                "M320,594 C471.326021,594 594,471.326021 594,320 C594,168.673979 471.326021,46 320,46 C168.673979,46 46,168.673979 46,320 C46,471.326021 168.673979,594 320,594 L320,594 Z",
                fillMode = false
            )
        }
    }
}
