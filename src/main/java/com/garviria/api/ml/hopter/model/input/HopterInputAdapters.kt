package com.garviria.api.ml.hopter.model.input

import android.graphics.Bitmap
import app.codec.JsonBuilder
import app.codec.toBase64DataUri
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * The photo as InputImageSerializer sends it: PNG when it has alpha, otherwise JPEG at 50.
 */
private fun Bitmap.toImageData(): String =
    if (hasAlpha()) toBase64DataUri(true, Bitmap.CompressFormat.PNG, 100)
    else toBase64DataUri(true, Bitmap.CompressFormat.JPEG, 50)

/** Masks stay lossless. */
private fun Bitmap.toMaskData(): String = toBase64DataUri(true, Bitmap.CompressFormat.PNG, 100)

/** {"input": {"image_b64": ..., "mask_b64": ...}}: the photo and the mask of the object to remove. */
class RemoveObjectInputAdapter : JsonSerializer<RemoveObjectInput> {
    override fun serialize(src: RemoveObjectInput, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonBuilder.newObject {
            putNested("input") {
                put("image_b64", src.image.toImageData())
                put("mask_b64", src.objectMask.toMaskData())
            }
        }
}

/** {"input": {"image_b64": ..., "mask_b64": ...}}: the photo and the area to fill around it. */
class ImageExpandInputAdapter : JsonSerializer<ImageExpandInput> {
    override fun serialize(src: ImageExpandInput, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonBuilder.newObject {
            putNested("input") {
                put("image_b64", src.image.toImageData())
                put("mask_b64", src.mask.toMaskData())
            }
        }
}

/** {"input": {"image_b64": ..., "face_enhance": ..., "scale": 2|4}}. */
class SuperResolutionInputAdapter : JsonSerializer<SuperResolutionInput> {
    override fun serialize(src: SuperResolutionInput, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonBuilder.newObject {
            putNested("input") {
                put("image_b64", src.image.toImageData())
                put("face_enhance", src.useFaceEnhancement)
                put("scale", src.scale.value)
            }
        }
}
