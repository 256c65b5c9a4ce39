/*
 * Registers one svgSlot, with fillMode false, from an SVG path when invoked on a
 * GridCreationScope.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGeneratorAllOptions1_6 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // Ten points, mirrored about x 320, trace a five-pointed star, and Z closes it.
    grid.svgSlot(
        "M320,483.977605 L496.13,590.162037 L449.531941,389.901179 L605,255.224889 L400.057059,237.645543 L320,48.837963 L239.944059,237.645543 L35,255.224889 L190.468059,389.901179 L143.87,590.162037 L320,483.977605 L320,483.977605 Z",
        fillMode = false)
  }
}
