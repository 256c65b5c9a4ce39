package com.garviria.renrenex.startfeed.model

import com.google.gson.annotations.SerializedName

/**
 * A start feed item as FeedDeserializer reads it: its ids and texts, its type, and the payload that
 * the type picks (a template category to open, or a link).
 */
class FeedItem(
    val id: String,
    val analyticId: String,
    val title: String?,
    val subtitle: String?,
    val label: String?,
    val type: String,
    val payload: Payload,
) {
    sealed class Payload {
        /** type "template_category": the category to open. */
        class TemplateCategoryPayload(@SerializedName("id") val id: String) : Payload()

        /** type "link": the address to open. */
        class LinkPayload(@SerializedName("url") val url: String) : Payload()
    }
}
