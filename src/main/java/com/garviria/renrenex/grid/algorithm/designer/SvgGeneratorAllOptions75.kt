/*
 * Splits a 640 by 640 canvas into eleven filled polygons whose slanted edges each shift 40 pixels
 * in x per 160 pixels in y, so neighbours share sides. The right column is added bottom to top,
 * then the slanted middle band, then the left side.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

object SvgGeneratorAllOptions75 : ((GridCreationScope) -> Unit) {
    override fun invoke(grid: GridCreationScope) {
        grid.svgSlot(
            "M640,480 L640,640 L320,640 L360,480 L640,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M360,480 L400,320 L640,320 L640,480 L360,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M400,320 L440,160 L640,160 L640,320 L400,320 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M440,160 L480,0 L640,0 L640,160 L440,160 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M360,480 L320,640 L160,640 L200,480 L360,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M200,480 L240,320 L400,320 L360,480 L200,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M240,320 L280,160 L440,160 L400,320 L240,320 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M280,160 L320,0 L480,1.13686838e-13 L440,160 L280,160 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M1.98951966e-13,480 L200,480 L160,640 L0,640 L1.98951966e-13,480 Z",
            fillMode = true
        )
        // The left side is split at y 320. This piece runs from y 320 to 480 beside the slant from
        // (240, 320) to (200, 480), and the next piece covers y 0 to 320 up to (320, 0).
        grid.svgSlot(
            "M200,480 L1.77635684e-15,480 L7.10542736e-15,320 L240,320 L200,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M240,320 L320,0 L160,1.5416862e-13 L2.13162821e-14,7.57912251e-14 L0,320 L240,320 Z",
            fillMode = true
        )
    }
}
