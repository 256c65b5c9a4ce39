package com.garviria.renrenex.model.translator

import android.graphics.Color
import com.garviria.renrenex.model.gson.ColorModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * A colour is written as its ARGB int. It is read from an int, a "#RRGGBB" or "#AARRGGBB"
 * string, an [r, g, b(, a)] array, or the model's own {"mColor": ..} object.
 */
class ColorModelJsonReaderWriter : JsonDeserializer<ColorModel>, JsonSerializer<ColorModel> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ColorModel = when {
        json.isJsonArray -> ColorModel(*json.asJsonArray.map { it.asInt }.toIntArray())
        json.isJsonObject -> ColorModel(json.asJsonObject.get("mColor")?.asInt ?: 0)
        json.isJsonPrimitive && json.asJsonPrimitive.isString -> ColorModel(Color.parseColor(json.asString))
        else -> ColorModel(json.asInt)
    }

    override fun serialize(src: ColorModel, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.color)
}
