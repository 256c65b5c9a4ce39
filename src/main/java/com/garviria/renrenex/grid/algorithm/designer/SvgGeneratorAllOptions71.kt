/*
 * Splits a 640 by 640 canvas into ten filled polygons cut by slanted lines rather than only
 * vertical ones. Every slanted edge moves 40 pixels in x for each 160 pixels in y, so neighbouring
 * shapes share their sides exactly.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

object SvgGeneratorAllOptions71 : ((GridCreationScope) -> Unit) {
    override fun invoke(grid: GridCreationScope) {
        // The left slot spans y 0 to 480 in one piece, and its right edge runs from (320, 0) down
        // to (200, 480).
        grid.svgSlot(
            "M1.77635684e-15,480 L200,480 L320,0 L160,2.3125293e-13 L2.13162821e-14,1.13686838e-13 L0,480 L1.77635684e-15,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M1.98951966e-13,480 L200,480 L160,640 L0,640 L1.98951966e-13,480 Z",
            fillMode = true
        )
        // The next four parallelograms stack a band 160 wide along that slant, from y 0 down to y
        // 640.
        grid.svgSlot(
            "M280,160 L320,0 L480,1.13686838e-13 L440,160 L280,160 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M240,320 L280,160 L440,160 L400,320 L240,320 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M200,480 L240,320 L400,320 L360,480 L200,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M360,480 L320,640 L160,640 L200,480 L360,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M440,160 L480,0 L640,0 L640,160 L440,160 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M400,320 L440,160 L640,160 L640,320 L400,320 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M360,480 L400,320 L640,320 L640,480 L360,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M640,480 L640,640 L320,640 L360,480 L640,480 Z",
            fillMode = true
        )
    }
}
