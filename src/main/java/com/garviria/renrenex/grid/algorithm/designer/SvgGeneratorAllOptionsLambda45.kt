/*
 * Defines seven rectangular slots in three rows that tile 640 by 640, each through its own
 * rectSlot call with requireExtraNormalize set. The top and bottom rows are each split into three
 * cells, and one full-width band sits between them.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsLambda45 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // Column widths are 213, 214 and 213, which sum to exactly 640. The middle column is the wider
    // one, so the cells at x 213 use width 214.
    grid.rectSlot(
      bounds = RectF(0f, 0f, SizeF(213f, 213f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 427f, SizeF(213f, 213f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(213f, 0f, SizeF(214f, 213f)),
      requireExtraNormalize = true,
    )
    // The middle band runs the full 640 width from y 213 to 427. Its 214-unit height matches the
    // 214-unit middle column width.
    grid.rectSlot(
      bounds = RectF(0f, 213f, SizeF(640f, 214f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(213f, 427f, SizeF(214f, 213f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(427f, 0f, SizeF(213f, 213f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(427f, 427f, SizeF(213f, 213f)),
      requireExtraNormalize = true,
    )
  }
}
