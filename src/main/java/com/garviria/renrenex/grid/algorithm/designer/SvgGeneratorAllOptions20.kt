/*
 * Fills three polygon slots whose coordinates span 0 to 640: a top band cut off by a slanted line,
 * and two lower pieces divided by the line from (322,315.48) down to (247,640).
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGeneratorAllOptions20 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            svgSlot("M0,0 L640,0 L640,387.09 L0,243 L0,0 Z", fillMode = true)
            svgSlot("M0,243 L322,315.47998 L247,640 L0,640 L0,243 Z", fillMode = true)
            svgSlot("M322,315.48 L640,387.09 L640,640 L247,640 L322,315.48 Z", fillMode = true)
        }
    }
}
