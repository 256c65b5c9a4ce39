/*
 * Things a promotion can come from, each with its event string.
 */
package com.garviria.renrenex.analytics

enum class PromotionSource(val eventValue: String) {
    Subscription("subscription"),
    Watermark("watermark"),
    Sticker("sticker"),
    Background("background"),
}
