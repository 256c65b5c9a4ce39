/*
 * Turns an ImageInput into a single JSON string primitive holding its bitmap as base64, choosing
 * PNG or JPEG from the input's isPng flag.
 */
package com.garviria.api.ml.hopter.model.input

import android.graphics.Bitmap
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import imaging.BitmapEncoder
import java.lang.reflect.Type

/**
 * Serialize [ImageInput] to a base64 json element.
 */
internal class Base64ImageInputSerializer :
    JsonSerializer<ImageInput> {
    override fun serialize(
        src: ImageInput,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val format = if (src.isPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        // Bitmap.compress ignores quality for lossless PNG, so the 50 only lowers JPEG output.
        val quality = if (src.isPng) 100 else 50
        val ret = BitmapEncoder.encodeToBase64(
            src.bitmap,
            true,
            format,
            quality
        )
        return JsonPrimitive(ret)
    }
}
