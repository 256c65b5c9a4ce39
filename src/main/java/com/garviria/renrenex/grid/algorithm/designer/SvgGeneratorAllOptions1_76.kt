/*
 * Splits a 640 by 640 field into eleven filled slots using a slanted line from (160,640) up to
 * (320,0), which moves 40 units in x for every 160 in y. Four rectangles and four polygons lie
 * right of that line, and three polygons lie left of it.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_76 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        // The four 140 by 160 rectangles form a 2 by 2 block over x 360..640 and y 320..640,
        // because 360+140=500, 500+140=640, 320+160=480 and 480+160=640.
        grid.rectSlot(
            RectF(500.0f, 480.0f, SizeF(140.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(500.0f, 320.0f, SizeF(140.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(360.0f, 480.0f, SizeF(140.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(360.0f, 320.0f, SizeF(140.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        // Right of the slant, the two lower polygons stop at x 360 against the rectangle block and
        // the two upper ones run to x 640. Each path repeats its start point before Z.
        grid.svgSlot(
            path = "M360,480 L360,640 L160,640 L200,480 L360,480 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M200,480 L240,320 L360,320 L360,480 L200,480 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M240,320 L280,160 L640,160 L640,320 L240,320 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M280,160 L320,0 L640,0 L640,160 L280,160 Z",
            fillMode = true,
        )
        // Values such as 1.98951966e-13 lie within 1e-12 of zero, so this polygon and the next two
        // sit on the x=0 edge and fill the area left of the slant.
        grid.svgSlot(
            path = "M1.98951966e-13,480 L200,480 L160,640 L0,640 L1.98951966e-13,480 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M200,480 L1.77635684e-15,480 L7.10542736e-15,320 L240,320 L200,480 Z",
            fillMode = true,
        )
        // (160,1.5416862e-13) lies on the top edge between (320,0) and the origin, so this outline
        // is a quadrilateral drawn with five points.
        grid.svgSlot(
            path = "M240,320 L320,0 L160,1.5416862e-13 L2.13162821e-14,7.57912251e-14 L0,320 L240,320 Z",
            fillMode = true,
        )
    }
}
