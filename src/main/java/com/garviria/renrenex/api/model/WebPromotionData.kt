package com.garviria.renrenex.api.model

/**
 * A promotion banner shown above the web search results: its image, and the app link a tap opens.
 */
data class WebPromotionData(
    val promotionId: String,
    val imageUrl: String,
    val clickUrl: String,
)
