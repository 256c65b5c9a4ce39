/*
 * Lists the places a flow can be entered from, each paired with the string sent as its event
 * value. Two helpers group entries for callers that branch on the kind of entry.
 */
package com.garviria.renrenex.analytics

enum class EntryPoint(val eventValue: String) {

    HomePage("create screen"),
    HomePageIcon("create screen - icon"),
    HomePageCard("creative screen - card"),
    DrasaLorLaunch("collage editor launch"),
    AppRoute("app route"),
    StickerPicker("sticker picker"),
    StickerSearch("sticker search"),
    BackgroundSearch("background picker search icon"),
    BackgroundPicker("background picker"),

    BackgroundFirst("background first launch"),

    BackgroundThumbnail("background picker thumbnail"),
    VipFont("text editor"),
    StickerFirst("sticker first launch"),
    StickerThumbnail("sticker picker thumbnail"),
    StartFeedVipTemplate("start feed vip template"),
    TemplateFeedVipTemplate("template feed vip template"),
    TemplateFeed("template feed"),
    TemplateCategories("template categories"),
    FastMode("fast mode"),
    TemplatePicker("template picker"),
    SubCategory("sub category"),
    TemplateSearch("template search"),
    Watermark("watermark"),
    NavMenu("settings vip"),
    CloudStorage("cloud storage"),
    MisaRoEffects("style transfer effects"),
    UnDefined("unDefined"),
    ;

    /**
     * True only for the sticker and background pickers and searches. The thumbnail and
     * first-launch entries give false.
     */
    fun isPickerOrSearch(): Boolean {
        return this == StickerPicker || this == BackgroundPicker || this == BackgroundSearch || this == StickerSearch
    }

    /**
     * True only for BackgroundFirst and StickerFirst.
     */
    fun isFirstLaunch(): Boolean {
        return this == BackgroundFirst || this == StickerFirst
    }
}
