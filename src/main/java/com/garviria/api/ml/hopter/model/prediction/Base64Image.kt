/*
 * Wraps a base64 image string from Gson; toBitmap decodes it on each call.
 */
package com.garviria.api.ml.hopter.model.prediction

import android.graphics.Bitmap
import app.codec.toBitmap
import com.google.gson.annotations.JsonAdapter

@JsonAdapter(Base64ImageAdapter::class)
class Base64Image(private val base64: String) {

    fun toBitmap(): Bitmap = base64.toBitmap()
}
