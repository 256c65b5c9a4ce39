/*
 * Turns ROI metadata into face grid rectangles, keeping only FaceRegion entries and using the same
 * FaceGridRects parameters as the open-picker analytics.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.utils

import com.garviria.common.CBRect
import com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo.FaceGridRects
import com.garviria.renrenex.imageanalyzer.FaceRegion
import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata

//Convert ImageRoi Metadata to Rect format
internal fun ImageRoiMetadata.toRectList(): List<CBRect> {
  val imageSize = this.imageSize
  val faces = this.rois.filterIsInstance<FaceRegion>()
  return FaceGridRects.computeRects(imageSize, faces, 7.0f, 0.003f, 1.0f, 0.0f)
}
