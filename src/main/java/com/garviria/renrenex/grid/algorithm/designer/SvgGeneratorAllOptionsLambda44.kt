/*
 * Defines seven rectangular slots that tile a 640 by 640 area with no gaps or overlaps. Each slot
 * is one rectSlot call on the given GridCreationScope, and every call sets requireExtraNormalize.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsLambda44 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // The left 400-wide block has two 200 by 320 cells along its lower half, starting at x 0 and x
    // 200.
    grid.rectSlot(
      bounds = RectF(0f, 320f, SizeF(200f, 320f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(200f, 320f, SizeF(200f, 320f)),
      requireExtraNormalize = true,
    )
    // A single 400 by 320 cell covers the top-left, above the two cells from the first two calls.
    grid.rectSlot(
      bounds = RectF(0f, 0f, SizeF(400f, 320f)),
      requireExtraNormalize = true,
    )
    // The right column starts at x 400 and is 240 wide. Four 160-tall cells at y 480, 160, 320 and
    // 0 fill its full 640 height, and they are declared in that order, not top to bottom.
    grid.rectSlot(
      bounds = RectF(400f, 480f, SizeF(240f, 160f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(400f, 160f, SizeF(240f, 160f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(400f, 320f, SizeF(240f, 160f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(400f, 0f, SizeF(240f, 160f)),
      requireExtraNormalize = true,
    )
  }
}
