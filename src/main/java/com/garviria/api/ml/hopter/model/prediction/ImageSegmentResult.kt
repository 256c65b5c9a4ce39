/*
 * Gson-mapped detection instance: class label, confidence score, bounding-box numbers and a base64
 * segmentation mask.
 */
package com.garviria.api.ml.hopter.model.prediction

import com.google.gson.annotations.SerializedName

data class ImageSegmentResult(
    @SerializedName("class_label") val classLabel: String,
    @SerializedName("confidence") val confidence: Float,
    @SerializedName("bbox") val boundingBox: List<Float>,
    /**
     * the object segmentation mask
     */
    @SerializedName("mask_b64") val mask: Base64Image,
)
