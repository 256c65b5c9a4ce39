/*
 * Holds an image and a mask of the object to remove; Gson serializes it with
 * RemoveObjectInputAdapter.
 */
package com.garviria.api.ml.hopter.model.input

import android.graphics.Bitmap
import com.google.gson.annotations.JsonAdapter

@JsonAdapter(RemoveObjectInputAdapter::class)
data class RemoveObjectInput(
    val image: Bitmap,
    val objectMask: Bitmap,
)
