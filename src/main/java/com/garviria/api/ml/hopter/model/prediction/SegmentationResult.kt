/*
 * Gson-mapped segmentation response: the list of detected instances.
 */
package com.garviria.api.ml.hopter.model.prediction

import com.google.gson.annotations.SerializedName

data class SegmentationResult(
    @SerializedName("instances") val instances: List<ImageSegmentResult>,
)
