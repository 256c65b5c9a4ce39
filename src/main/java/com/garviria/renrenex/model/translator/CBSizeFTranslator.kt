/*
 * Translates CBSizeF through Gson's tree model: serialize builds a two-member object, and
 * deserialize reads each side back on its own.
 */
package com.garviria.renrenex.model.translator

import com.garviria.common.CBSizeF
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * A size as {"width": .., "height": ..}; a missing side reads as 0.
 */
class CBSizeFTranslator : JsonSerializer<CBSizeF>, JsonDeserializer<CBSizeF> {

    override fun serialize(src: CBSizeF, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            addProperty("width", src.width)
            addProperty("height", src.height)
        }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CBSizeF {
        // asJsonObject throws when the element is not an object, so a bare number or an array
        // fails here rather than reading as a 0 by 0 size.
        val size = json.asJsonObject
        return CBSizeF(size.get("width")?.asFloat ?: 0f, size.get("height")?.asFloat ?: 0f)
    }
}
