package com.garviria.renrenex.recipe.process

import android.graphics.Bitmap
import android.net.Uri
import app.anchor.ScrapPlacer
import app.image2.ImageSizeReader
import app.scrap2.CollagePhotoScrapFactory
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutResult
import com.garviria.common.CBSizeF
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.commands.ScrapUpdateIsPlaceholderCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateIsStockPhotoCommand
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateRawSourceCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSizeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSourceCommand
import com.garviria.renrenex.editor.menu.createScrapsFromPhotos
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.util.ImageInfoFactory
import com.garviria.renrenex.editor.util.buildAddScrapsCommand
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.imageanalyzer.RoiResult
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logWarning
import com.garviria.util.file.FileManager
import com.garviria.util.nullIfEmpty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.OutputStream

/**
 * Base processor for applying collage recipe instructions and placeholder instructions
 * to a collage.
 */
abstract class InstructionProcessor(
    protected val logTag: String?,
    protected val config: CutoutProcessor.Config,
    private val imageFileHelper: ImageFileHelper,
    protected val resourcer: ResourcerManager,
) {
    /**
     * Looked up on first access, so ImageAnalyzer only has to be registered before a method that
     * uses it runs.
     */
    private val lazyAnalyzer = lazy { ServiceLocator.get(ImageAnalyzer::class.java) }
    protected val analyzer: ImageAnalyzer by lazyAnalyzer

    /**
     * Lazy as well, so building the factory does not force the analyzer lookup until a scrap is
     * actually created from a URL.
     */
    private val lazyHelper = lazy { CollagePhotoScrapFactory(analyzer) }
    protected val helper: CollagePhotoScrapFactory by lazyHelper

    /**
     * Builds a command that resizes the target scrap and repositions it inside its frame slot.
     *
     * Generates a [ScrapUpdateSizeCommand] and a [ScrapUpdatePositionCommand] whose positioning
     * is computed by [ScrapPlacer] from the frame slot's rect.
     *
     * @param collage Current collage model.
     * @param targetScrap Scrap that will receive the new photo.
     * @param newPhotoSize Size of the photo to be applied.
     * @return [CollageCommand] that updates size and position for the new photo.
     */
    private fun buildPhotoSwapCommand(
        collage: Collage,
        targetScrap: BaseScrapModel,
        newPhotoSize: CBSizeF
    ): CollageCommand {
        // The size command goes in before the positioning command, and both are computed from the
        // scrap's current values.
        val commandsList = ComboCommand()

        val frameSlot = collage.grid.getSlot(targetScrap.frameSlotNumber)
        // The slot rect is computed against the current collage width and height.
        val frameRect = frameSlot.toRect(collage.width, collage.height)

        val sizeCommand = ScrapUpdateSizeCommand(targetScrap.id, targetScrap.size, newPhotoSize)
        commandsList.add(sizeCommand)

        // The new positioning derives from the old positioning, the new photo size and the slot
        // rect, and the slot's SVG path flag is passed through.
        val newPositioning = ScrapPlacer.computePositioning(
            targetScrap.positioning,
            newPhotoSize,
            frameRect,
            frameSlot.hasSvgPathValue(),
            null
        )

        val positioningCommand = ScrapUpdatePositionCommand(
            targetScrap.id,
            targetScrap.positioning,
            newPositioning
        )
        commandsList.add(positioningCommand)

        return commandsList
    }

    /**
     * Builds a size command for a target scrap based on the new photo size.
     *
     * - If the scrap belongs to a frame slot, delegates to [buildPhotoSwapCommand]
     *   and also repositions it over the frame.
     * - If the scrap is a standalone image, generates a [ScrapUpdateSizeCommand]
     *   via [fitToScrap] to fit the photo.
     *
     * @param collage The current collage model.
     * @param targetScrap The scrap that will receive the new photo size.
     * @param newPhotoSize The size of the new photo in collage coordinates.
     * @return A [CollageCommand] that resizes the target scrap (and repositions it if in frame slot).
     */
    protected fun buildSizeCommand(
        collage: Collage,
        targetScrap: BaseScrapModel,
        newPhotoSize: CBSizeF
    ): CollageCommand {
        // Scraps in a frame slot are resized and re-placed over the slot; free scraps are only
        // resized.
        return if (targetScrap.hasFrameSlot()) {
            buildPhotoSwapCommand(collage, targetScrap, newPhotoSize)
        } else {
            fitToScrap(targetScrap, newPhotoSize)
        }
    }

    /**
     * Builds a command that updates a target scrap with a new photo from a URL.
     *
     * The function reads the original photo size and generates a size command
     * tailored to the target scrap.
     *
     * @param collage The current collage model.
     * @param targetScrap The scrap that will receive the new photo.
     * @param photoUrl The URL of the replacement image.
     * @return A [CollageCommand] that applies the update with proper size handling,
     *         or an empty [ComboCommand] if the URL has no valid size.
     */
    protected fun buildUrlCommand(
        collage: Collage,
        targetScrap: BaseScrapModel,
        photoUrl: String,
    ): CollageCommand {
        val photoSize = ImageSizeReader.getImageSizeFromUrl(photoUrl)
        // An unreadable size yields an empty command instead of failing, so the other updates in a
        // surrounding combo still apply.
        if (photoSize == null) {
            logTag?.let { logWarning(it, msg = "Failed to get original size of photo: $photoUrl") }
            return ComboCommand()
        }
        return buildSizeCommand(collage, targetScrap, photoSize.toCBSizeF())
    }

    /**
     * Builds a command that adds the scraps of the given resources together with their cached
     * analysis metadata, followed by the optional additional commands per resource.
     *
     * Resources without a scrap are turned into one from their scrap URL; resources with
     * neither are skipped.
     */
    protected fun buildResourcesCommand(
        collage: Collage,
        resources: List<ProcessorResource>,
        createAdditionalCommand: ((ProcessorResource, BaseScrapModel?) -> CollageCommand?)?
    ): ComboCommand {
        val rootCommand = ComboCommand()
        val additionCommands = ComboCommand()

        // Scraps keep the order of the resources. A resource with neither a scrap nor a scrap URL
        // is skipped entirely and does not reach the additional-command callback.
        val scraps = mutableListOf<BaseScrapModel>().apply {
            resources.forEach { resource ->
                val scrap = resource.scrap
                val scrapModel = when {
                    scrap != null -> scrap
                    resource.scrapUrl != null -> {
                        val uri = Uri.parse(resource.scrapUrl)
                        val imageInfo = ImageInfoFactory.fromUri(uri)
                        val scrap = createScrapsFromPhotos(
                            photos = listOf(imageInfo),
                            factory = helper,
                            collage = collage,
                            touchPoint = null
                        ).firstOrNull()

                        // This is null when no scrap could be created from the URL.
                        scrap
                    }

                    else -> return@forEach
                }

                // The callback also runs when scrapModel is null, so it has to accept a null
                // scrap.
                if (createAdditionalCommand != null) {
                    createAdditionalCommand(resource, scrapModel)?.let { command ->
                        additionCommands.add(command)
                    }
                }

                // Scraps that could not be created are left out of the list but still had their
                // additional command built.
                scrapModel?.let { add(scrapModel) }
            }
        }

        // Build metadata map from cached analysis results for ImageScraps
        val metadataByScrapId = scraps
            .filterIsInstance<ImageScrapModel>()
            .mapNotNull { scrap ->
                // use the reserved raw image if present, otherwise the current image
                val imageUrl = (scrap.reservedRawImage ?: scrap.image).url
                // Scraps without a URL, or without a cached Ready result, get no metadata entry.
                imageUrl?.let { url ->
                    val cachedResult = analyzer.getCachedDetectionResult(url) as? RoiResult.Ready
                    cachedResult?.let { scrap.id to it.metadata }
                }
            }
            .toMap()

        val replacePhotoCommand = collage.buildAddScrapsCommand(
            newScraps = scraps,
            roiMap = metadataByScrapId
        )

        // The add/replace command comes before the additional commands, so those run against
        // scraps that already exist.
        rootCommand.add(replacePhotoCommand)
        rootCommand.add(additionCommands)

        return rootCommand
    }

    /**
     * Returns a custom [PhotoPickerConfig] for this instruction's picker call.
     *
     * The default returns null.
     */
    open fun pickerConfigFor(instruction: RecipeInstruction): PhotoPickerConfig? = null

    /**
     * Creates a single-selection PhotoPickerConfig with common recipe-picker settings.
     *
     * Processors pass only the differentiating parameters.
     *
     * @param needToConfirm If true, requires explicit user selection (DISABLE_DONE_WITHOUT_SELECTION).
     *                       If false, allows immediate Done without selection (NONE).
     */
    protected fun getPickOnePhotoConfig(
        excludeGif: Boolean = true,
        excludeWebp: Boolean = true,
        excludeVideo: Boolean = true,
        isCameraInGalleryTabEnabled: Boolean = true,
        needToConfirm: Boolean = false
    ): PhotoPickerConfig {
        val strategy = if (needToConfirm) {
            PhotoPickerConfig.NoSelectionStrategy.DISABLE_DONE_WITHOUT_SELECTION
        } else {
            PhotoPickerConfig.NoSelectionStrategy.NONE
        }
        return PhotoPickerConfig(
            noSelectionStrategy = strategy,
            isCameraInGalleryTabEnabled = isCameraInGalleryTabEnabled,
            excludeGif = excludeGif,
            excludeWebp = excludeWebp,
            excludeVideo = excludeVideo,
            selectionMode = PhotoPickerConfig.SelectionMode.Single,
        )
    }

    abstract suspend fun processInstruction(
        collage: Collage,
        instruction: RecipeInstruction,
        resources: ProcessorResources
    ): CutoutResult

    abstract suspend fun processPlaceholder(
        collage: Collage,
        targetScrapId: String,
        instruction: PlaceholderInstruction,
        resources: ProcessorResources,
    ): CutoutResult

    /**
     * Builds a ComboCommand that updates an existing image scrap with new photo content.
     *
     * Clears stock photo flag and placeholder state, updates the source URL,
     * stores the original URI as raw source if not already set, and applies sizing.
     */
    protected fun buildImageUpdateCommand(
        collage: Collage,
        targetImageScrapId: String,
        targetImageScrap: ImageScrapModel,
        newPhoto: ImageInfo,
        originalSourceUri: String?,
    ): CollageCommand = ComboCommand().apply {
        // Order inside the combo: flags are cleared first, then the source and raw source are
        // updated, then the scrap is sized.
        add(ScrapUpdateIsStockPhotoCommand(targetImageScrapId, targetImageScrap.image.isStockPhoto, newIsStockPhoto = false))
        add(ScrapUpdateIsPlaceholderCommand(targetImageScrapId, targetImageScrap.isPlaceholder, newIsPlaceholder = false))
        // The target scrap must already have an image URL; a null URL throws here.
        add(ScrapUpdateSourceCommand(targetImageScrapId, targetImageScrap.image.url!!, newPhoto.originalImageUrl))

        // The raw source is set only when the scrap has none, so an existing reserved raw image is
        // never overwritten. An empty URI is stored as null.
        originalSourceUri?.let { uri ->
            if (targetImageScrap.reservedRawImage == null) {
                // keep the original source as the raw source of the scrap
                add(
                    ScrapUpdateRawSourceCommand(
                        targetImageScrapId,
                        previousUrl = null,
                        newUrl = uri.nullIfEmpty()
                    )
                )
            }
        }

        // Sizing reads the new photo's dimensions. If they cannot be read, the source still
        // changes but the size and position stay as they were.
        add(buildUrlCommand(collage, targetImageScrap, newPhoto.originalImageUrl))
    }

    /**
     * Saves a Bitmap as PNG to a file in the configured resource path.
     */
    protected suspend fun saveBitmapAsFile(bitmap: Bitmap): File =
        saveResourceFile { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        }

    /**
     * Writes a resource to a new file in the configured resource path.
     */
    protected suspend fun saveResourceFile(write: (OutputStream) -> Unit): File =
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher because the write blocks.
            val fileName = FileManager.timestampedName("resource")
            val file = File(File(config.absoluteResourceSavingPath), fileName)
            // The stream is closed even if write throws, and the exception propagates to the
            // caller.
            file.outputStream().use { write(it) }
            logTag?.let { logDebug(it, "resource saved to ${file.absoluteFile}") }
            file
        }

}
