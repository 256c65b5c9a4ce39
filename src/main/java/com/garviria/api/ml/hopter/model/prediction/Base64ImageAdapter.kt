package com.garviria.api.ml.hopter.model.prediction

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** A base64 string (bare or a data URI) read as a [Base64Image]. */
class Base64ImageAdapter : JsonDeserializer<Base64Image> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Base64Image =
        Base64Image(json.asString)
}
