/*
 * Tiles 0 to 640 on both axes with ten filled SVG paths in three sizes. There are six 160 by 160
 * squares, three 320 by 160 bars, and one 320 by 320 square covering x 0 to 320 and y 0 to 320.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGeneratorAllOptions66 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.run {
      // Each path starts at one corner, visits the other three and returns to the start. Every
      // path after this one repeats that start point twice more before Z, which adds no area.
      svgSlot(
        "M480,640 L640,640 L640,480 L480,480 L480,640 Z",
        fillMode = true,
      )
      svgSlot(
        "M320,640 L480,640 L480,480 L320,480 L320,640 L320,640 L320,640 Z",
        fillMode = true,
      )
      // This is one of three 320-wide bars. The others cover x 0 to 320 at y 320 to 480, and x 320
      // to 640 at y 0 to 160.
      svgSlot(
        "M320,480 L640,480 L640,320 L320,320 L320,480 L320,480 L320,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M160,640 L320,640 L320,480 L160,480 L160,640 L160,640 L160,640 Z",
        fillMode = true,
      )
      svgSlot(
        "M0,640 L160,640 L160,480 L-5.68434189e-14,480 L0,640 L0,640 L0,640 Z",
        fillMode = true,
      )
      svgSlot(
        "M-1.13686838e-13,480 L320,480 L320,320 L-2.27373675e-13,320 L-1.13686838e-13,480 L-1.13686838e-13,480 L-1.13686838e-13,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M480,320 L640,320 L640,160 L480,160 L480,320 L480,320 L480,320 Z",
        fillMode = true,
      )
      svgSlot(
        "M320,320 L480,320 L480,160 L320,160 L320,320 L320,320 L320,320 Z",
        fillMode = true,
      )
      svgSlot(
        "M320,160 L640,160 L640,0 L320,5.68434189e-14 L320,160 L320,160 L320,160 Z",
        fillMode = true,
      )
      svgSlot(
        "M8.81745695e-14,320 L320,320 L320,-5.68434189e-14 L0,1.30628992e-14 L8.81745695e-14,320 L8.81745695e-14,320 L8.81745695e-14,320 Z",
        fillMode = true,
      )
    }
  }
}
