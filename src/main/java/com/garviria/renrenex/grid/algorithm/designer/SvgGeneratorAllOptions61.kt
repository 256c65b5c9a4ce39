/*
 * Builds a nine-slot tiling of the area from 0 to 640 on both axes by calling svgSlot once and
 * rectSlot eight times on the given GridCreationScope. Read as left, top, width and height, the
 * rectangles form 160-wide columns split at y 236 and y 466, with two 320-wide slots along y 466
 * to 640.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions61 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.run {
      // The path traces a 160 by 236 rectangle from x 479.069767 to 639.069767. Its vertex at y
      // 27.8000488 lies on the straight right edge and adds no corner.
      svgSlot(
        "M479.069767,0 L639.069767,0 L639.069767,27.8000488 L639.069767,236 L479.069767,236 L479.069767,0 Z",
        fillMode = true,
      )
      rectSlot(
        RectF(480f, 236f, SizeF(160f, 230f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(320f, 466f, SizeF(320f, 174f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(0f, 466f, SizeF(320f, 174f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(320f, 0f, SizeF(160f, 236f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(320f, 236f, SizeF(160f, 230f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(160f, 0f, SizeF(160f, 236f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(0f, 0f, SizeF(160f, 466f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(160f, 236f, SizeF(160f, 230f)),
        requireExtraNormalize = true,
      )
    }
  }
}
