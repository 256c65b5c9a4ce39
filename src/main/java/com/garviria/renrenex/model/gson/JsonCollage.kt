package com.garviria.renrenex.model.gson

import app.animation.PageAnimationModel
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.TagModel
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName

/**
 * The collage struct as it is stored: the "json" member of [CollageRoot], or a struct on its own.
 * A scrap of an unknown "scrap_type" is read as null. The struct's "version" is written by the
 * Gson of [CollageRoot.versionedTypeAdapterGson].
 */
class JsonCollage(
    @SerializedName("version") val version: Int = 0,
    @SerializedName("width") val width: Int = 0,
    @SerializedName("height") val height: Int = 0,
    @SerializedName("grid") val frame: CollageGridModel? = null,
    @SerializedName("background") val background: Background? = null,
    @SerializedName("scraps") val scraps: List<BaseScrapModel?> = emptyList(),
    @SerializedName("tags") val tags: List<TagModel>? = null,
    @SerializedName(value = "is_template", alternate = ["is_renrenex_template"]) val isRenrenexTemplate: Boolean = false,
    @SerializedName("parent_collage_id") val parentCollageId: String? = null,
    @SerializedName("page_animation") val pageAnimation: PageAnimationModel? = null,
    @SerializedName("default_page_animation") val defaultPageAnimation: PageAnimationModel? = null,
    @SerializedName("feature_flags") val featureFlags: Map<String, Int>? = null,
    @SerializedName("editor_actions") val editorActions: JsonElement? = null
) {
    constructor(collage: Collage) : this(
        width = collage.width,
        height = collage.height,
        frame = collage.grid,
        background = collage.background,
        scraps = collage.scraps.toList(),
        tags = collage.tags.toList(),
        isRenrenexTemplate = collage.fromTemplate,
        parentCollageId = collage.title,
        pageAnimation = collage.pageAnimation,
        defaultPageAnimation = collage.animation,
        featureFlags = collage.scrapIndexMap,
        // The note keeps the JSON text of the editor actions it was read from.
        editorActions = collage.note?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }
    )
}
