/*
 * Holds an image to upscale, a face-enhancement flag and a ScaleFactor;
 * SuperResolutionInputAdapter serializes it.
 */
package com.garviria.api.ml.hopter.model.input

import android.graphics.Bitmap
import com.google.gson.annotations.JsonAdapter

@JsonAdapter(SuperResolutionInputAdapter::class)
data class SuperResolutionInput(
    val image: Bitmap,
    val useFaceEnhancement: Boolean,
    val scale: ScaleFactor
)
