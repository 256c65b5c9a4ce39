/*
 * Origins of an item list, each paired with the string used in analytics events.
 */
package com.garviria.renrenex.analytics

enum class ListSource(val eventValue: String) {
    StickerList("sticker list"),
    BackgroundList("background list"),
    MyItemList("my item list"),
    Search("search"),
    AppRoute("app route"),
    UnDefined("UnDefined"),
}
