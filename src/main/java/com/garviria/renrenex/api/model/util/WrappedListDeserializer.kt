/*
 * Reads the first entry of a JSON object and expects its value to be an object holding a "data"
 * string array, e.g. {"k": {"data": ["a","b"]}}, which it returns wrapped.
 */
package com.garviria.renrenex.api.model.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class WrappedListDeserializer : JsonDeserializer<WrappedStringList> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): WrappedStringList {
        val elements = json.asJsonObject.entrySet()
        // The key is ignored, and an object with no entries throws at first().
        val (_, value) = elements.first()
        val elementType = object : TypeToken<List<String>>() {}.type
        val sub = context.deserialize<List<String>>(value.asJsonObject["data"], elementType)
        return WrappedStringList(sub)
    }
}
