/*
 * Looks up ROI metadata for a scrap through the palette source's detectRoi, returning null when
 * toScrapModel yields null or detection is not Ready.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.utils

import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata
import com.garviria.renrenex.imageanalyzer.RoiResult
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel

internal suspend fun BaseScrapModel.getRoiMetadata(
  generationContext: ColorPaletteSource,
): ImageRoiMetadata? {
  val info = this.toScrapModel() ?: return null
  return when (val result = generationContext.detectRoi(info)) {
    is RoiResult.Ready -> result.metadata
    else -> null
  }
}
