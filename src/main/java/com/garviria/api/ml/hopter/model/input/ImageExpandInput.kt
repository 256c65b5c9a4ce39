/*
 * Holds an image and its mask; Gson serializes it with ImageExpandInputAdapter.
 */
package com.garviria.api.ml.hopter.model.input

import android.graphics.Bitmap
import com.google.gson.annotations.JsonAdapter

@JsonAdapter(ImageExpandInputAdapter::class)
data class ImageExpandInput(
    val image: Bitmap,
    val mask: Bitmap
)
