package com.garviria.renrenex.imageanalyzer

import com.garviria.common.CBRect

/**
 * Passes null as ClearRegion's third argument for every face.
 */
class FaceRegion(
    region: CBRect,
    clearness: Float,
    faceInfo: FaceAttributes,
) : ClearRegion(region, clearness, null) {

    val faceInfo = faceInfo
}
