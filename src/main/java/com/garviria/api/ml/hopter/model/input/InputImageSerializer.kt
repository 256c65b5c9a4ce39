/*
 * Serializes an InputImage into a JSON object whose one field, image_b64, holds the bitmap as a
 * base64 data URI.
 */
package com.garviria.api.ml.hopter.model.input

import android.graphics.Bitmap
import app.codec.JsonBuilder
import app.codec.toBase64DataUri
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class InputImageSerializer : JsonSerializer<InputImage> {
    override fun serialize(
        src: InputImage,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val format: Bitmap.CompressFormat
        val quality: Int
        // Images with alpha use PNG, because JPEG drops transparency; PNG ignores the quality of
        // 100. Opaque images use JPEG at quality 50, which gives smaller output.
        if (src.hasAlpha) {
            format = Bitmap.CompressFormat.PNG
            quality = 100
        } else {
            format = Bitmap.CompressFormat.JPEG
            quality = 50
        }
        val b64Data = src.bitmap.toBase64DataUri(true, format, quality)
        return JsonBuilder.newObject {
            put("image_b64", b64Data)
        }
    }
}
