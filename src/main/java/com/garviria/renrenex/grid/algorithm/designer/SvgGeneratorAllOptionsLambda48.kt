/*
 * Defines seven rectangular slots on a 640 by 640 area, each through rectSlot with
 * requireExtraNormalize set. Two tall cells share the top-left, a three-cell column runs down the
 * right at x 427, and a two-cell row sits along the bottom-left.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsLambda48 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // The right column is 213 wide, with cells 213, 214 and 213 tall at y 0, 213 and 427.
    grid.rectSlot(
      bounds = RectF(427f, 0f, SizeF(213f, 213f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(427f, 213f, SizeF(213f, 214f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(427f, 427f, SizeF(213f, 213f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(214f, 427f, SizeF(213f, 213f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 427f, SizeF(213f, 213f)),
      requireExtraNormalize = true,
    )
    // The two tall top-left cells share the fractional height 427.48837. They are 213 and 214 wide
    // and start at x 214 and x 0.
    grid.rectSlot(
      bounds = RectF(214f, 0f, SizeF(213f, 427.48837f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 0f, SizeF(214f, 427.48837f)),
      requireExtraNormalize = true,
    )
  }
}
