/*
 * Turns one JSON object into a FeedItem for Gson. The "type" string selects the payload class, and
 * parsing of that payload is handed back to Gson's context. The top-level fields are read by hand.
 * The deserializer only takes effect once it is registered with a Gson instance for FeedItem.
 */
package com.garviria.renrenex.startfeed.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class FeedDeserializer : JsonDeserializer<FeedItem> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): FeedItem {
        val jsonObject = json.asJsonObject
        // A missing "type" key makes get return null, so asString fails with a
        // NullPointerException.
        val type = jsonObject.get("type").asString
        val payloadElement = jsonObject.get("payload")

        // For example, "link" yields a LinkPayload. Any other value fails the whole item with
        // JsonParseException, including a different letter case such as "Link".
        val payload: FeedItem.Payload = when (type) {
            "template_category" -> {
                context.deserialize(payloadElement, FeedItem.Payload.TemplateCategoryPayload::class.java)
            }

            "link" -> {
                context.deserialize(payloadElement, FeedItem.Payload.LinkPayload::class.java)
            }

            else -> {
                throw JsonParseException("Unknown type: $type")
            }
        }

        return FeedItem(
            id = jsonObject.get("id").asString,
            analyticId = jsonObject.get("analytic_id").asString,
            title = jsonObject.get("title")?.takeUnless { it.isJsonNull }?.asString,
            subtitle = jsonObject.get("subtitle")?.takeUnless { it.isJsonNull }?.asString,
            label = jsonObject.get("label")?.takeUnless { it.isJsonNull }?.asString,
            type = type,
            payload = payload
        )
    }
}
