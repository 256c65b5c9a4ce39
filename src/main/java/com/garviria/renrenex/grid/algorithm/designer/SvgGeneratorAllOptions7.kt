/*
 * Places one unfilled slot, a heart-shaped outline drawn with cubic curves, inside an explicit
 * bounding box.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

object SvgGeneratorAllOptions7 : ((GridCreationScope) -> Unit) {
    override fun invoke(grid: GridCreationScope) {
        // The box starts at (50, 72) and measures 540 by 496, which matches the path's extents of
        // x 50 to 590 and y 72 to 568. The tip is at (320, 568), and both lobes mirror each other
        // about x = 320.
        grid.svgSlot(
            RectF(
                50.0F,
                72.0F,
                SizeF(540.0F, 496.0F)
            ),
            "M320.000001,568 L282.200001,530.260867 C141.8,406.260868 50,322.695651 50,220.260869 " +
                "C50,136.695652 114.8,72 198.5,72 C244.4,72 290.3,93.5652171 320.000001,128.608695 " +
                "C349.700001,93.5652171 395.600001,72 441.500001,72 C525.200001,72 590,136.695652 590," +
                "220.260869 C590,322.695651 498.200001,406.260868 357.800001,530.260867 L320.000001," +
                "568 L320.000001,568 L320.000001,568 L320.000001,568 Z",
            fillMode = false
        )
    }
}
