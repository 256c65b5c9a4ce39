/*
 * Reduces detected faces to the rectangles worth keeping, then combines overlapping rectangles
 * into larger ones. computeRects passes the face list through three filters in order: pose score,
 * clearness, then the face's share of the image area. Each filter keeps a face only when its value
 * is strictly above the threshold. The surviving regions go to mergeOverlappingRects, which
 * repeats merge passes until a pass no longer lowers the count.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo

import com.garviria.common.CBRect
import com.garviria.common.CBSize
import com.garviria.renrenex.imageanalyzer.FaceRegion
import kotlin.math.min

object FaceGridRects {

fun computeRects(
  imageSize: CBSize,
  roiFaces: List<FaceRegion>,
  clearnessThreshold: Float,
  faceRatioThreshold: Float,
  mergeOverlapRatioThreshold: Float,
  facingFrontProbThreshold: Float
): List<CBRect> {
  var validFaces = roiFaces
  validFaces = filterByFacingFront(
    validFaces,
    facingFrontProbThreshold,
  )
  validFaces = filterByClearness(
    validFaces,
    clearnessThreshold,
  )
  validFaces = filterByFaceRatio(
    validFaces,
    faceRatioThreshold,
    imageSize = imageSize,
  )

  val currentFaceRects = validFaces.map { it.region }
  return mergeOverlappingRects(currentFaceRects, mergeOverlapRatioThreshold = mergeOverlapRatioThreshold)
}

// MARK: - Private

private fun filterByClearness(
  roiFaces: List<FaceRegion>,
  clearnessThreshold: Float,
): List<FaceRegion> =
  roiFaces.filter { it.clearness > clearnessThreshold }

private fun filterByFacingFront(
  roiFaces: List<FaceRegion>,
  facingFrontProbThreshold: Float,
): List<FaceRegion> =
  roiFaces.filter { it.faceInfo.poseScore > facingFrontProbThreshold }

private fun filterByFaceRatio(
  roiFaces: List<FaceRegion>,
  faceRatioThreshold: Float,
  imageSize: CBSize,
): List<FaceRegion> {
  val area = imageSize.getArea()
  // For example, a 100x100 face in a 1000x1000 image gives 10000 / 1000000 = 0.01, so it is kept
  // only when the threshold is below 0.01.
  return roiFaces.filter { it.region.area.toFloat() / area > faceRatioThreshold }
}

private fun mergeOverlappingRects(currentFaceRects: List<CBRect>, mergeOverlapRatioThreshold: Float): List<CBRect> {
  var currentFaceRects = currentFaceRects

  // merge rects if overlapped
  while (mergeOverlapRatioThreshold < 1f) {
    val mergedFaceRects = mutableListOf<CBRect>()

    // remove the faces that merged with another face
    val removedFaceIndices = mutableSetOf<Int>()

    // O(n^2)
    for ((i, currRect) in currentFaceRects.withIndex()) {
      // skip removed faces
      if (removedFaceIndices.contains(i)) continue

      var merged = currRect
      for (j in 0 until currentFaceRects.size) {
        if (i != j &&
          // skip removed faces
          !removedFaceIndices.contains(j)
        ) {
          val comparedRect = currentFaceRects[j]
          val minArea = min(merged.area, comparedRect.area)
          // The intersection is measured against currRect, not the growing merged rect, and is
          // divided by the smaller area. For example, areas 100 and 400 sharing 60 give 0.6.
          val overlapRatio = (currRect.intersect(comparedRect)?.area ?: 0).toFloat() / minArea

          if (overlapRatio > mergeOverlapRatioThreshold) {
            merged = merged.union(comparedRect)
            // since we merged the rect, we need to remove the face
            removedFaceIndices.add(i)
            removedFaceIndices.add(j)
            break
          }
        }
      }
      mergedFaceRects.add(merged)
    }

    // Each merge removes one rect, so an unchanged count means nothing merged and further passes
    // would change nothing.
    if (mergedFaceRects.size >= currentFaceRects.size) {
      return mergedFaceRects

    } else {
      currentFaceRects = mergedFaceRects
    }
  }

  return currentFaceRects
}
}
