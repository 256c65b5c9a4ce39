/*
 * Adds one slot to the grid scope. The slot is shaped by SVG path data rather than a plain
 * rectangle, and it is given a 492 by 492 square at 74, 74 together with the path.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_4 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        // The path holds one move (M), four cubic Bézier segments (C) and a close (Z), and its
        // last curve ends back at the starting point.
        grid.svgSlot(
            RectF(74.0f, 74.0f, SizeF(492.0f, 492.0f)),
            "M 443.5878047368353 48.41208539987504 C 524.5071924157614 129.33146805733205 501.64251955809493 283.39271797076503 392.5177191509135 392.5175116061847 C 283.392918743732 501.6423052416044 129.3314150206988 524.5072819920018 48.41202734177271 443.5878993345448 C -32.507360337153386 362.6685166770878 -9.642198980892147 208.6072820292349 99.48260142628929 99.48248839381522 C 208.60740183347073 -9.64230524160449 362.6684170579092 -32.50729725758197 443.5878047368353 48.41208539987504 Z",
        )
    }
}
