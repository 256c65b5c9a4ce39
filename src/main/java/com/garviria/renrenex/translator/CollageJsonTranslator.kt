package com.garviria.renrenex.translator

import app.util.tryOrNull
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.image.elrodor.util.BundleUrlConverter
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.BackgroundTransformation
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.NormalizedPoint
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.TexturableColor
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.renrenex.model.gson.CollageRoot.VersionEnum
import com.garviria.renrenex.model.gson.JsonCollage
import com.garviria.util.ServiceLocator
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import logging.EventLogger
import java.lang.reflect.Type

class CollageJsonTranslator : ICollageJsonTranslator {

    /**
     * @param collage The collage which the editor_actions are to be added onto
     * @param struct The json string (including "editor_actions") as well
     */
    private fun applyEditorActions(collage: Collage, struct: String) {
        // The struct is parsed a second time here because the collage model keeps no raw JSON;
        // only `collage.json.editor_actions` is read, the shape `wrapInCollageJson` produces.
        val json = JsonParser().parse(struct)
        val collageJson = json.asJsonObject.getAsJsonObject("collage")
        val editorActions = collageJson?.getAsJsonObject("json")
        if (editorActions != null && editorActions.has("editor_actions")) {
            // The note holds the JSON text of the element, not a parsed value.
            editorActions.get("editor_actions")?.apply { collage.note = toString() }
        }
    }

    private val urlMapper = BundleUrlConverter()

    /**
     * Turns a background image scrap into a `Background`; `imageUrl` must be non-null or this
     * throws, which `parseCollage` logs and rethrows.
     */
    private fun createBackgroundFromScrap(background: ImageScrapModel): Background {
        val url = translateUrl(background.imageUrl!!)

        // An empty image gets an unset point, and the same emptiness is passed on as the second
        // constructor argument.
        val normalizedPoint =
            if (background.image.isEmpty()) NormalizedPoint.UNSET else NormalizedPoint()

        return Background(
            url,
            background.image.isEmpty(),
            transformation = BackgroundTransformation(background.positioning.rotateInRadians, normalizedPoint),
            effects = background.effects
        )
    }

    /**
     * Mutates the scrap in place; an image scrap without a URL is left untouched.
     */
    private fun translateScrapUrls(scrapModel: BaseScrapModel) {
        if (scrapModel is ImageScrapModel) {
            val url = scrapModel.imageUrl ?: return
            scrapModel.image.setUrl(translateUrl(url))
        } else if (scrapModel is TextScrapModel) {
            val colorUrl = scrapModel.textModel.color.textureUrl
            // Only a mapped URL that differs from the current one triggers a copy, so null or
            // unchanged results leave `textModel` as it is.
            urlMapper.mapTextureToNeutral(colorUrl)
                ?.takeIf { colorUrl != it }
                ?.let {
                    scrapModel.textModel =
                        scrapModel.textModel.copy(color = TexturableColor.TextureColor(it))
                }

            // This reads the `textModel` that may already hold the new text colour, so both
            // replacements are kept.
            val backgroundColorUrl = scrapModel.textModel.backgroundColor.textureUrl
            urlMapper.mapTextureToNeutral(backgroundColorUrl)
                ?.takeIf { backgroundColorUrl != it }
                ?.let {
                    scrapModel.textModel =
                        scrapModel.textModel.copy(backgroundColor = TexturableColor.TextureColor(it))
                }
        }
    }

    /**
     * A null model or any non-background scrap returns false.
     */
    private fun shouldSkipScrap(model: BaseScrapModel?): Boolean {
        return model is ImageScrapModel && model.isBackground
    }

    private fun parseCollage(struct: String, version: VersionEnum): Pair<Collage, Int> {
        // An empty struct throws here, before the try block, so it is not logged.
        if (struct.isEmpty()) {
            throw IllegalArgumentException("Empty structure")
        }
        return try {
            val gson = CollageRoot.versionedTypeAdapterGson(version)
            val obj = gson.fromJson(struct, JsonObject::class.java)
            // The struct is parsed once as a plain object just to see whether it is wrapped in a
            // top-level "collage" key.
            val jsonCollage = if (obj.has("collage")) {
                // parse from "{"collage": RawJsonString}"
                gson.fromJson(struct, CollageRoot::class.java).jsonCollage
            } else {
                // parse from raw json string
                gson.fromJson(struct, JsonCollage::class.java)
            }

            val collage = CollageDefaults.createCollage(jsonCollage.width, jsonCollage.height)
            jsonCollage.frame?.let { collage.grid = it }
            jsonCollage.tags?.let { collage.tags.addAll(it) }
            collage.fromTemplate = jsonCollage.isRenrenexTemplate
            collage.title = jsonCollage.parentCollageId

            // The background is resolved from the unfiltered scrap list, before the filter below
            // drops the background scrap.
            applyBackground(collage, jsonCollage)

            // Entries that are not `BaseScrapModel` are dropped, and any background image scrap is
            // kept out of the scrap list.
            jsonCollage.scraps
                .mapNotNull { it as? BaseScrapModel }
                .filter { !shouldSkipScrap(it) }
                .forEach {
                    translateScrapUrls(it)
                    collage.addScrap(it)
                }

            collage.pageAnimation = jsonCollage.pageAnimation
            collage.animation = jsonCollage.defaultPageAnimation
            collage.scrapIndexMap = jsonCollage.featureFlags

            // The struct's own version number is returned separately from `version`, which only
            // selects the Gson adapters.
            collage to jsonCollage.version
        } catch (error: Throwable) {
            // Any failure is logged and rethrown unchanged, so callers still see the original
            // error.
            ServiceLocator.get(EventLogger::class.java).logException(error)
            throw error
        }
    }

    /**
     * An explicit background wins; otherwise the first background image scrap is used, and failing
     * that the default.
     */
    private fun applyBackground(collage: Collage, jsonCollage: JsonCollage) {
        if (jsonCollage.background == null) {
            val backgroundScrap =
                jsonCollage.scraps.mapNotNull { it as? BaseScrapModel }.find(::shouldSkipScrap)
                    as? ImageScrapModel
            if (backgroundScrap != null) {
                collage.background = createBackgroundFromScrap(backgroundScrap)
            } else {
                collage.background = CollageDefaults.loadDefaultTemplate()
            }
        } else {
            val newUrl = translateUrl(jsonCollage.background.url)
            collage.background = jsonCollage.background.copy(url = newUrl)
        }
    }

    /**
     * A server prefix is stripped first; if bundle mapping throws or yields null, the stripped URL
     * is kept.
     */
    private fun translateUrl(originalUrl: String): String {
        val url = when (UriScheme.schemeOf(originalUrl)) {
            UriScheme.SERVER -> UriScheme.SERVER.removePrefix(originalUrl)
            else -> originalUrl
        }

        return tryOrNull { urlMapper.toBundleUrl(url) } ?: url
    }

    /**
     * Collage structs of version 1 and 2 have their y coordinates and height
     * shifted, so they are corrected by a counter.
     */
    private fun adjustLegacyOffset(collage: Collage, version: Int) {
        if (version == 1 || version == 2) {
            val counter = CollageDefaults.counter
            collage.size =
                collage.size.copy(height = collage.height - counter)
            // Every scrap moves up by the same counter that shrinks the height, so layout stays
            // aligned with the new size.
            collage.scraps.forEach { scrap ->
                scrap.positioning = scrap.positioning.copyWithNewY(
                    scrap.positioning.point.y - counter
                )
            }
        }
    }

    // region Interface implementation

    override fun toJsonString(collage: Collage, version: VersionEnum): String =
        CollageRoot.versionedTypeAdapterGson(version).toJson(CollageRoot(collage))

    /**
     * `BundleCollageCache.restore` parses with A3, so the two must stay in step.
     */
    override fun toJsonDefault(collage: Collage) = toJsonString(collage, VersionEnum.A3)

    override fun parseCollageWithId(struct: String, version: VersionEnum, collageId: Long): Collage {
        val (collage, legacyVersion) = parseCollage(struct, version)

        adjustLegacyOffset(collage, legacyVersion)
        // Editor actions are read only for the default struct version.
        if (version == CollageRoot.STRUCT_DEFAULT_VERSION) {
            applyEditorActions(collage, struct)
        }

        // The id is set last, overriding any id carried in the struct.
        collage.id = collageId
        return collage
    }

    // endregion Interface implementation

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Collage {
        val jsonString = json?.asJsonObject.toString()
        // `parseCollageVersion` assigns the id -1.
        val collage = parseCollageVersion(jsonString, CollageRoot.STRUCT_DEFAULT_VERSION)
        val collageId = json?.asJsonObject?.get("collage")?.asJsonObject?.get("id")
        // The title gets the JSON text of `collage.id`, so a string id keeps its quotes.
        collage.title = collageId.toString()
        return collage
    }

}
