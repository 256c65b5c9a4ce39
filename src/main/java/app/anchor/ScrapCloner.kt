/*
 * Copies scrap models by building a blank instance of the same concrete type and then copying
 * properties into it. cloneScrap runs createEmptyModel, then copyInto (shared fields first, then
 * type-specific ones), and finally puts the source id on the copy unless told not to. cloneScraps
 * maps this over a list, and cloneScrapsNormalized also promotes an image clone's reserved raw
 * image. A scrap type with no branch in createEmptyModel makes cloning throw
 * IllegalArgumentException.
 */
package app.anchor

import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.model.collage.scrap.TextPlaceholderScrap
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import slideshow.SlideshowScrap
import sketch.SketchModel

object ScrapCloner {

    /**
     * Copies the properties every scrap has: size and positioning go through copy(), and the rest
     * are assigned as they are. The id is not set here.
     */
    private fun copyFields(
        from: BaseScrapModel,
        target: BaseScrapModel,
    ) {
        target.stickTo = from.stickTo
        target.setFrameSlotNumberObserved(from.frameSlotNumber)
        target.size = from.size.copy()
        target.positioning = from.positioning.copy()
        target.isFrozen = from.isFrozen
        target.verticalAlignment = from.verticalAlignment
        target.horizontalAlignment = from.horizontalAlignment
        // The target keeps its own tags collection. Clearing it first drops whatever the fresh
        // model started with, so only the source's tags remain.
        target.tags.clear()
        target.tags.addAll(from.tags)
    }

    /**
     * Returns a new instance of the class that from matched. Image scraps are seeded from the
     * source area's color, shadow flag, texture URL and type. Video scraps take the source's video
     * and border models directly, plus a copy of its image model.
     */
    private fun <T : BaseScrapModel> createEmptyModel(from: T): T {
        @Suppress("UNCHECKED_CAST")
        return when (from) {
            is TextScrapModel -> TextScrapModel.createDefault()
            is ImageScrapModel -> ImageScrapModel.create(
                from.area.color,
                from.area.isShadowEnabled,
                from.area.textureUrl,
                from.area.type,
            )
            is PCSketchScrapModel -> PCSketchScrapModel()
            is VideoScrapModel -> VideoScrapModel(
                from.videoModel,
                from.borderModel,
                from.imageModel?.copy(),
            )
            is SlideshowScrap -> SlideshowScrap.create()
            is TextPlaceholderScrap -> TextPlaceholderScrap.createPlaceholder()
            else -> throw IllegalArgumentException("not support format $from")
        } as T
    }

    /**
     * Clones a scrap by copying all its properties into a new instance.
     *
     * @param isKeepOriginalId When true (default), the clone keeps the same ID as the original.
     */
    fun <T : BaseScrapModel> cloneScrap(
        from: T,
        isKeepOriginalId: Boolean = true,
    ): T {
        val to = createEmptyModel(from)
        copyInto(from, to)
        // This runs after copyInto, which never sets the id. With false, the clone keeps whatever
        // id its factory assigned.
        if (isKeepOriginalId) to.id = from.id
        return to
    }

    /**
     * Clones multiple scraps, keeping their original IDs.
     */
    fun cloneScraps(
        scrapModels: List<BaseScrapModel>,
    ): List<BaseScrapModel> = scrapModels.map { cloneScrap(it) }

    /**
     * Clones scraps via [cloneScraps], then promotes reservedRawImage to the image slot
     * for ImageScrapModel instances whose raw image has a URL.
     */
    fun cloneScrapsNormalized(
        scraps: List<BaseScrapModel>,
    ): List<BaseScrapModel> = cloneScraps(scraps).map { scrap ->
        if (scrap is ImageScrapModel) {
            // The scrap here is the clone from cloneScraps, so the source's image field is not
            // reassigned. A null or URL-less raw image leaves the copied image in place.
            val rawImage = scrap.reservedRawImage
            if (rawImage != null && rawImage.hasUrl()) {
                scrap.image = rawImage
            }
        }
        scrap
    }

    /**
     * Copies all properties from [from] into [target] using type-specific dispatch.
     */
    fun <T : BaseScrapModel> copyInto(from: T, target: T) {
        // Precondition: target must match from's class, or the casts below throw
        // ClassCastException. A PC sketch source must have a non-null sketch. Types matching none
        // of the branches get only the common fields.
        copyFields(from, target)

        if (from is TextScrapModel) {
            (target as TextScrapModel).textModel = from.textModel.copy()
        } else if (from is ImageScrapModel) {
            (target as ImageScrapModel).apply {
                image = from.image.copy()
                reservedRawImage = from.reservedRawImage?.copy()
                area = from.area.copy()
                isSticker = from.isSticker
                isBackground = from.isBackground

                // clippingPath is copied and effects becomes a new list. maskUrl, stencil and crop
                // are assigned as the same values.
                clippingPath = from.clippingPath?.copy()
                effects = from.effects?.toMutableList()
                maskUrl = from.maskUrl

                stencil = from.stencil
                crop = from.crop

                isPlaceholder = from.isPlaceholder
                placeholderInstructions = from.placeholderInstructions
            }
        } else if (from is PCSketchScrapModel) {
            (target as PCSketchScrapModel).sketch = SketchModel(from.sketch!!)
        } else if (from is SlideshowScrap) {
            (target as SlideshowScrap).configuration = from.configuration.copy()
        }
    }
}
