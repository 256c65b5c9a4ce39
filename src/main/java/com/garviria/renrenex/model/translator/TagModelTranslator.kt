/*
 * Converts a TagModel to and from a flat JSON object for Gson. The "type" member holds the tag
 * type, and every other member becomes one string attribute. Serializing writes "type" first and
 * then the attributes.
 */
package com.garviria.renrenex.model.translator

import com.garviria.renrenex.model.collage.TagModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class TagModelTranslator : JsonDeserializer<TagModel>, JsonSerializer<TagModel> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TagModel? {
        // Any failure inside returns null instead of throwing, such as a non-object input, a
        // missing "type" or an attribute holding a nested object. For example,
        // {"type":"pin","n":3} yields TagModel("pin", {n="3"}).
        return runCatching {
            val jsonObject = json.asJsonObject
            val type = jsonObject["type"].asString
            // Every property other than "type" becomes an attribute
            val attributes =
                jsonObject.entrySet()
                    .filter { it.key != "type" }
                    .map { (key, value) -> key to (value as JsonElement).asString }
                    .toMap()
            TagModel(type, attributes)
        }.getOrNull()
    }

    override fun serialize(
        src: TagModel,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()
        jsonObject.addProperty("type", src.type)
        src.attributes.forEach { (k, v) ->
            jsonObject.addProperty(k, v)
        }
        return jsonObject
    }
}
