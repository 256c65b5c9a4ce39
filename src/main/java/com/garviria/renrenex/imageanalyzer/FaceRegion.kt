package com.garviria.renrenex.imageanalyzer

import com.garviria.common.CBRect

/**
 * A clear region that is a face, with the face's attributes.
 */
class FaceRegion(
    region: CBRect,
    clearness: Float,
    faceInfo: FaceAttributes,
) : ClearRegion(region, clearness) {

    val faceInfo = faceInfo
}
