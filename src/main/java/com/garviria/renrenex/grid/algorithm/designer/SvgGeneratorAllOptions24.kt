package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import kotlin.jvm.functions.Function1

internal object SvgGeneratorAllOptions24 : Function1<GridCreationScope, Unit> {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            // Bands are added top, bottom, then middle; the middle band sits between the top
            // band's lower edge and the bottom band's upper edge.
            svgSlot("M0,0 L640,0 L640,176 L0,238 L0,0 Z", withBorder = true)
            svgSlot("M0,416 L640,475 L640,640 L0,640 L0,416 Z", withBorder = true)
            svgSlot("M0,238 L640,176 L640,475.113512 L0,416 L0,238 Z", withBorder = true)
        }
    }
}
