/*
 * Pairs a bitmap with an alpha flag that picks its compression format.
 */
package com.garviria.api.ml.hopter.model.input

import android.graphics.Bitmap
import com.google.gson.annotations.JsonAdapter

@JsonAdapter(InputImageSerializer::class)
data class InputImage(
    val bitmap: Bitmap,
    val hasAlpha: Boolean
)
