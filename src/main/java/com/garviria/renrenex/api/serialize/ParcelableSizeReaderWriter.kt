/*
 * Converts Size2 to and from JSON for Gson. Reading checks the shape before taking two ints, and
 * writing emits width then height, so a written size reads back unchanged.
 */
package com.garviria.renrenex.api.serialize

import com.garviria.renrenex.common.model.Size2
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Reads and writes a [Size2] as the back end writes sizes: a two-number array [width, height]
 * (as TemplateModel reads its "size").
 */
class ParcelableSizeReaderWriter : JsonDeserializer<Size2>, JsonSerializer<Size2> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Size2 {
        // Any other shape, such as an object, [4] or [4, 3, 1], fails here before any element is
        // read.
        if (!json.isJsonArray || json.asJsonArray.size() != 2) {
            throw JsonParseException("a size is an array [width, height]: $json")
        }
        val array = json.asJsonArray
        // [640, 480] gives width 640 and height 480; asInt throws on an element that is not a
        // number.
        return Size2(array[0].asInt, array[1].asInt)
    }

    override fun serialize(src: Size2, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonArray().apply {
            add(src.width)
            add(src.height)
        }
}
