/*
 * Defines eight rectangular slots, each through rectSlot with requireExtraNormalize set. Two
 * stacked 426.6 by 240 bands sit at the top-left. A 213.3-wide right column holds four 160-tall
 * cells, and a bottom row at y 480 holds three 213.3-wide cells, one of which is also the right
 * column's lowest cell.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsLambda52 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // This 160-tall cell at (426.6, 480) is the corner shared by the bottom row and the right
    // column.
    grid.rectSlot(
      bounds = RectF(426.6f, 480f, SizeF(213.3f, 160f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(213.3f, 480f, SizeF(213.3f, 160f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 480f, SizeF(213.3f, 160f)),
      requireExtraNormalize = true,
    )
    // The right column cells above the corner sit at y 320, 160 and 0, continuing the 160-unit
    // step upward.
    grid.rectSlot(
      bounds = RectF(426.6f, 320f, SizeF(213.3f, 160f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(426.6f, 160f, SizeF(213.3f, 160f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(426.6f, 0f, SizeF(213.3f, 160f)),
      requireExtraNormalize = true,
    )
    // The two left bands are each 240 tall and together end at y 480, where the bottom row starts.
    grid.rectSlot(
      bounds = RectF(0f, 0f, SizeF(426.6f, 240f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 240f, SizeF(426.6f, 240f)),
      requireExtraNormalize = true,
    )
  }
}
