/*
 * Turns a Gson tree into a StartFeed by walking data, then feed, then its data array, and handing
 * each array element to the Gson context to read as a StartFeedSection.
 */
package com.garviria.renrenex.startfeed.serializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import startfeed.model.StartFeed
import startfeed.model.StartFeedSection
import java.lang.reflect.Type

/**
 * This will parse the root data
 * It will parse "data.feed" field as StartFeed
 */
class StartFeedDeserializer : JsonDeserializer<StartFeed> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): StartFeed {
        val data = json.asJsonObject
        // Each step throws if its key is missing or holds another JSON type. An empty array yields
        // a StartFeed with no sections.
        val sections = data
            .getAsJsonObject("data")
            .getAsJsonObject("feed")
            .getAsJsonArray("data")
        val feeds = mutableListOf<StartFeedSection>()
        sections.forEach {
            feeds.add(context.deserialize(it, StartFeedSection::class.java))
        }
        return StartFeed(feeds)
    }
}
