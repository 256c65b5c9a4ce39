/*
 * Tests FeedDeserializer through a Gson instance that routes every FeedItem through it. Each
 * item's "type" decides which Payload subclass the "payload" object becomes, and an unknown type
 * throws JsonParseException for the whole list. Missing or explicit-null titles read as null. The
 * last test uses plain Gson for StartFeed and checks that an empty data array leads to no feeds,
 * both before and after FeedResponseMapper.
 */
package com.garviria.renrenex.startfeed.model

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import feed.mapper.FeedResponseMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import startfeed.model.StartFeed

/**
 * The start feed's reading rules: an item's payload follows its type, an unknown type fails the
 * item, and a feed without sections maps to no feeds.
 */
class FeedDeserializerTest {
    /**
     * The adapter is registered for FeedItem only, so the list itself is built by Gson, and each
     * element goes through FeedDeserializer.
     */
    private val gson = GsonBuilder().registerTypeAdapter(FeedItem::class.java, FeedDeserializer()).create()
    /**
     * The TypeToken keeps the List<FeedItem> element type, which a plain Class would lose to
     * erasure.
     */
    private val listType = object : TypeToken<List<FeedItem>>() {}.type

    @Test
    fun payloadFollowsTheType_unknownTypeFails() {
        val items: List<FeedItem> = gson.fromJson(
            """[{"type":"template_category","id":"a","analytic_id":"x","title":"Friends","payload":{"id":"7"}},
               {"type":"link","id":"b","analytic_id":"y","payload":{"url":"app:/vip_popup"}}]""",
            listType
        )
        // "template_category" becomes TemplateCategoryPayload with id "7", and "link" becomes
        // LinkPayload.
        assertEquals("7", (items[0].payload as FeedItem.Payload.TemplateCategoryPayload).id)
        assertEquals("Friends", items[0].title)
        assertEquals("app:/vip_popup", (items[1].payload as FeedItem.Payload.LinkPayload).url)
        // The second item has no "title" key, so its title reads as null.
        assertEquals(null, items[1].title)

        // runCatching captures the exception so its type and message can be checked; one unknown
        // item fails the whole parse.
        val unknown = runCatching {
            gson.fromJson<List<FeedItem>>("""[{"type":"video","id":"c","analytic_id":"z","payload":{}}]""", listType)
        }.exceptionOrNull()
        assertTrue(unknown is JsonParseException && "Unknown type: video" in unknown.message.orEmpty())
    }

    @Test
    fun nullTextsReadAsAbsent() {
        val items: List<FeedItem> = gson.fromJson(
            """[{"type":"link","id":"b","analytic_id":"y","title":null,"subtitle":null,"label":null,"payload":{"url":"app:/vip_popup"}}]""",
            listType
        )
        assertEquals(listOf<String?>(null, null, null), listOf(items[0].title, items[0].subtitle, items[0].label))
        assertEquals("app:/vip_popup", (items[0].payload as FeedItem.Payload.LinkPayload).url)
    }

    @Test
    fun emptyFeedMapsToNoFeeds() {
        // With no custom adapter involved, "data": [] simply yields an empty feeds list.
        val empty = GsonBuilder().create().fromJson("""{"data":{"feed":{"data":[]}}}""", StartFeed::class.java)
        assertEquals(0, empty.feeds.size)
        assertEquals(0, FeedResponseMapper().mapFeeds(empty).size)
    }
}
