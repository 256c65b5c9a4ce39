/*
 * Replaces an image placeholder scrap in a collage with a slideshow scrap. Recipe instructions and
 * placeholder instructions both lead into internalProcess. That method reuses the assets of an
 * existing slideshow scrap resource when one is available, and otherwise draws unused images from
 * the shared ProcessorResources. It then builds a ComboCommand that removes the placeholder, adds
 * the slideshow and resizes it. It applies that command to the collage and returns it in a
 * CutoutResult. The picker config excludes GIF, WebP and video, and limits selection to between 2
 * and 20 items.
 */
package com.garviria.renrenex.recipe.processor

import com.garviria.common.CBSizeF
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutResult
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.commands.CollageRemoveScrapCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.placeholder.SlideshowPlaceholderInstruction
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.model.recipe.SlideshowRecipeInstruction
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.recipe.process.InstructionProcessor
import com.garviria.renrenex.recipe.process.ProcessorResources
import com.garviria.renrenex.recipe.process.UnusedResourceFilter
import slideshow.SlideshowAsset
import slideshow.SlideshowConfiguration
import slideshow.SlideshowScrap
import resourceids.R

class SlideshowProcessor(
    logger: String,
    config: CutoutProcessor.Config,
    imageFileHelper: ImageFileHelper,
    resourcer: ResourcerManager
) : InstructionProcessor(logger, config, imageFileHelper, resourcer) {

    /**
     * Takes up to 20 unused resources. A result of null tells the caller to fall back to an empty
     * result. Every picked resource must have a scrapUrl, or the !! below throws.
     */
    private suspend fun pickFromImages(resources: ProcessorResources): List<SlideshowAsset>? {
        val processorResources =
            resources.pickAll(atMost = 20, limitation = UnusedResourceFilter.unusedFilter)
        if (processorResources.size < 2) {
            // Not enough images for a slideshow, so hand them back
            processorResources.forEach { p -> resources.addResource(p) }
            return null
        }
        return processorResources.map {
            SlideshowAsset(
                it.scrapUrl!!,
                SlideshowAsset.AssetType.Image
            )
        }
    }

    /**
     * The selection bounds of 2 and 20 match the minimum and the cap used in pickFromImages.
     */
    override fun pickerConfigFor(instruction: RecipeInstruction): PhotoPickerConfig {
        return PhotoPickerConfig(
            noSelectionStrategy = PhotoPickerConfig.NoSelectionStrategy.DISABLE_DONE_WITHOUT_SELECTION,
            isCameraInGalleryTabEnabled = false,
            isCameraInVideoTabEnabled = false,
            excludeGif = true,
            excludeWebp = true,
            excludeVideo = true,
            selectionConstraint = selectionConstraint(minSelectedMediaCount = 2, maxChoicesScrapNum = 20),
            editorSessionStrategy = PhotoPickerConfig.EditorSessionStrategy.NONE
        )
    }

    override suspend fun processInstruction(
        collage: Collage,
        instruction: RecipeInstruction,
        resources: ProcessorResources
    ): CutoutResult {
        // Throws IllegalArgumentException if another instruction type reaches this processor. The
        // converted configuration starts with no assets, and assets are supplied later in
        // createSlideshowScrap.
        require(instruction is SlideshowRecipeInstruction)
        return internalProcess(
            collage,
            resources,
            instruction.placeholderId,
            instruction.configuration.toSlideshowConfiguration()
        )
    }

    override suspend fun processPlaceholder(
        collage: Collage,
        targetScrapId: String,
        instruction: PlaceholderInstruction,
        resources: ProcessorResources
    ): CutoutResult {
        require(instruction is SlideshowPlaceholderInstruction)
        // Unlike the recipe path, this path targets the caller's targetScrapId instead of the
        // instruction's placeholderId.
        return internalProcess(collage, resources, targetScrapId, instruction.configurationModel)
    }

    private suspend fun internalProcess(
        collage: Collage,
        resources: ProcessorResources,
        placeholderId: String,
        configuration: SlideshowConfiguration
    ): CutoutResult {
        // Throws if the collage has no scrap with this id. Nothing has been picked or changed at
        // this point.
        val placeholderScrap = requireNotNull(collage.getScrap(placeholderId))

        require(placeholderScrap is ImageScrapModel) {
            "target scrap is not a image scrap instead it is a ${placeholderScrap.javaClass.simpleName}"
        }

        // Checks first for a resource that already holds a SlideshowScrap, so its asset list can
        // be reused.
        val processorResource = resources.pick { r, _ -> r.scrap is SlideshowScrap }
        val slideshowScrapResource = processorResource?.scrap as? SlideshowScrap
        // Tries three sources in order: the reused slideshow's assets, then freshly picked images,
        // then an empty result that leaves the collage untouched.
        val assets = slideshowScrapResource?.configuration?.assets
            ?: pickFromImages(resources)
            ?: return CutoutResult.emptyResult()
        val slideshowScrap = createSlideshowScrap(assets, placeholderScrap, configuration)
        // Keeps the placeholder's width and derives the height from the aspect ratio. For example,
        // a width of 300 with aspectRatio 1.5 gives 300 x 200.
        val gfxSize = CBSizeF(
            slideshowScrap.size.width,
            slideshowScrap.size.width / configuration.aspectRatio
        )
        // The steps run in this order: remove the placeholder, add the slideshow, then resize it.
        // doo applies all three to the collage immediately, and the same combo is returned in the
        // result.
        val command = ComboCommand()
        command.add(CollageRemoveScrapCommand(placeholderScrap))
        command.add(CollageAddScrapCommand(slideshowScrap))
        command.add(buildSizeCommand(collage, slideshowScrap, gfxSize))
        command.doo(collage)
        return CutoutResult(collage, command, null)
    }

    private fun createSlideshowScrap(
        assets: List<SlideshowAsset>,
        placeholderScrap: ImageScrapModel,
        referenceConfiguration: SlideshowConfiguration
    ): SlideshowScrap {
        // Keeps interval, transition, content mode and aspect ratio from the reference, and swaps
        // in the chosen assets.
        val configuration: SlideshowConfiguration = referenceConfiguration.copy(assets = assets)
        return SlideshowScrap().apply {
            // Gets a new id from generateId rather than reusing the placeholder's id. Size,
            // position and frame slot are copied so the slideshow starts exactly where the
            // placeholder was.
            this.id = BaseScrapModel.generateId()
            this.configuration = configuration
            size = placeholderScrap.size
            positioning = placeholderScrap.positioning
            setFrameSlotNumberObserved(placeholderScrap.frameSlotNumber)
        }
    }

    /**
     * A null transitionEffect is passed to fromString as an empty string. contentMode is passed
     * through unchanged.
     */
    private fun SlideshowRecipeInstruction.Configuration.toSlideshowConfiguration(): SlideshowConfiguration =
        SlideshowConfiguration(
            assets = listOf(),
            interval = interval,
            transitionEffect = SlideshowConfiguration.TransitionEffect.fromString(transitionEffect.orEmpty()),
            contentMode = SlideshowConfiguration.ContentMode.fromString(contentMode),
            aspectRatio = aspectRatio
        )

    /**
     * Allows zero videos. Each media limitation pairs its count with a string resource for the
     * slideshow photo-count message.
     */
    fun selectionConstraint(minSelectedMediaCount: Int, maxChoicesScrapNum: Int) =
        PhotoPickerConfig.SelectionConstraint(
            maxVideoLimitation = PhotoPickerConfig.SelectionLimitation.create(0),
            minMediaLimitation = PhotoPickerConfig.SelectionLimitation(
                minSelectedMediaCount,
                R.string.slideshow_min_photo_count,
                2
            ),
            maxMediaLimitation = PhotoPickerConfig.SelectionLimitation(
                maxChoicesScrapNum,
                R.string.slideshow_max_photo_count,
                20
            )
        )
}
