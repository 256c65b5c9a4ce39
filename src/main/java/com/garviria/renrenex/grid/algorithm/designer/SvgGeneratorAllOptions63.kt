/*
 * Tiles 0 to 640 on both axes with ten rectSlot calls. Two 320 by 320 squares fill the x 0 to 320
 * half, and eight 160 by 160 squares fill the other half in two columns and four rows.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions63 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.run {
      // The small squares are listed from the corner at (480, 480) back toward y 0, alternating
      // between the x 480 and x 320 columns. The two large squares come last.
      rectSlot(
        RectF(480f, 480f, SizeF(160f, 160f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(320f, 480f, SizeF(160f, 160f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(480f, 320f, SizeF(160f, 160f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(320f, 320f, SizeF(160f, 160f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(480f, 160f, SizeF(160f, 160f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(320f, 160f, SizeF(160f, 160f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(480f, 0f, SizeF(160f, 160f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(320f, 0f, SizeF(160f, 160f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(0f, 320f, SizeF(320f, 320f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(0f, 0f, SizeF(320f, 320f)),
        requireExtraNormalize = true,
      )
    }
  }
}
