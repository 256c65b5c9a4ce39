/*
 * Turns a cutout-sandwich recipe or placeholder instruction into one combined command that is
 * already applied to the collage when it is returned. Both entry points lead into internalProcess.
 * It picks a resource with a region of interest and gets a mask, either by reusing the scrap's
 * existing mask or by running a remote cutout with a local fallback. It also resizes the canvas to
 * the photo's aspect ratio. With a mask, the target scrap takes the photo, the mask and the canvas
 * size, and is centred on the mask's opaque area; without one, the target is replaced by a
 * full-canvas photo scrap over a transparent background.
 */
package com.garviria.renrenex.recipe.processor

import androidx.core.net.toUri
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.commands.CollageRemoveScrapCommand
import com.garviria.renrenex.editor.commands.CollageUpdateBackgroundCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateIsPlaceholderCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateIsStockPhotoCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateMaskCommand
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSizeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSourceCommand
import com.garviria.renrenex.editor.manipulator.resizeCanvasCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.imageanalyzer.CutoutRequest
import com.garviria.renrenex.imageanalyzer.CutoutRequest.ModelType
import com.garviria.renrenex.model.CanvasSize
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.BackgroundTransformation
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.CutoutSandwichPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.recipe.CutoutSandwichRecipeInstruction
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.recipe.process.InstructionProcessor
import com.garviria.renrenex.recipe.process.ProcessorResource
import com.garviria.renrenex.recipe.process.ProcessorResources
import com.garviria.renrenex.util.toBitmap
import com.garviria.renrenex.util.toCBSize
import com.garviria.util.android.ext.getOpaqueBounds
import com.garviria.util.debug.logDebug
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutResult
import collage.cutout.CutoutSituation
import app.cyvozo.BitmapFilterResult
import imagefilter.BitmapFilter
import app.anchor.actualSize

/**
 * Process CutoutSandwichRecipeInstruction to create a collage accordingly.
 *
 * When a cutout mask is available, the target scrap is masked with it;
 * otherwise the user photo is added as a new photo scrap.
 */
class CutoutSandwichProcessor(
    logger: String?,
    config: CutoutProcessor.Config,
    imageFileHelper: ImageFileHelper,
    resourcer: ResourcerManager,
) : InstructionProcessor(logger, config, imageFileHelper, resourcer) {
    /**
     * Every instruction gets the same single-photo picker configuration.
     */
    override fun pickerConfigFor(instruction: RecipeInstruction): PhotoPickerConfig = getPickOnePhotoConfig()

    override suspend fun processInstruction(
        collage: Collage,
        instruction: RecipeInstruction,
        resources: ProcessorResources,
    ): CutoutResult {
        // Throws IllegalArgumentException for any other instruction type; here the target scrap id
        // comes from the instruction, while the placeholder path receives it as a parameter.
        require(instruction is CutoutSandwichRecipeInstruction)
        return internalProcess(
            collage = collage,
            resources = resources,
            targetScrapId = instruction.cutoutScrapId,
            replaceBackground = instruction.isReplaceBackground,
        )
    }

    override suspend fun processPlaceholder(
        collage: Collage,
        targetScrapId: String,
        instruction: PlaceholderInstruction,
        resources: ProcessorResources,
    ): CutoutResult {
        // Same shared flow as the recipe path, but the background flag is read from the
        // placeholder instruction.
        require(instruction is CutoutSandwichPlaceholderInstruction)
        return internalProcess(
            collage = collage,
            resources = resources,
            targetScrapId = targetScrapId,
            replaceBackground = instruction.replaceBackground,
        )
    }

    /**
     * Nothing is mutated until the combo runs at the end. The early empty results leave the
     * collage untouched, while a failure loading the photo or mask throws instead.
     */
    private suspend fun internalProcess(
        collage: Collage,
        resources: ProcessorResources,
        targetScrapId: String,
        replaceBackground: Boolean,
    ): CutoutResult {
        // No suitable resource, or one without a url, yields an empty result before any command is
        // built.
        val resourceWithRoi = resources.pick(priority = ProcessorResources.Priority.WithROI) ?: return CutoutResult.emptyResult()

        // The same photo URI sizes the canvas and becomes the new image source in either branch.
        val userPhotoUriString = resourceWithRoi.url ?: return CutoutResult.emptyResult()

        /**
         * Generate a cutout mask if needed.
         */
        val cutoutMaskUriString = cutout(resourceWithRoi)

        // Only the photo's aspect ratio is kept; a photo that can't be decoded throws
        // IllegalStateException rather than returning an empty result.
        val newCanvasSize = calculateNewCanvasSize(userPhotoUriString)

        // The resize is added before the branch, so it runs first. The branch commands are still
        // built from the collage as it is now, so the old values they capture are the pre-resize
        // ones.
        val cbCommand =
            ComboCommand().apply {
                // use resolved canvas size
                add(resizeCanvasCommand(newCanvasSize, collage))

                // only process mask if have
                if (cutoutMaskUriString != null) {
                    add(
                        processWithCutoutMask(
                            collage = collage,
                            rawSourceUri = userPhotoUriString,
                            maskUri = cutoutMaskUriString,
                            newCanvasSize = newCanvasSize,
                            targetScrapId = targetScrapId,
                            replaceBackground = replaceBackground,
                        ),
                    )
                } else {
                    add(
                        processWithoutCutoutMask(
                            collage = collage,
                            rawSourceUri = userPhotoUriString,
                            newCanvasSize = newCanvasSize,
                            targetScrapId = targetScrapId,
                        ),
                    )
                }
            }

        // Runs the whole combo once, so the returned collage already reflects every step and the
        // caller also gets the command that produced it.
        cbCommand.doo(collage)

        // A null situation means the masked branch ran; NoCutout means the photo was added as a
        // plain scrap.
        return CutoutResult(
            appliedCollage = collage,
            collageCommand = cbCommand,
            situation = if (cutoutMaskUriString != null) null else CutoutSituation.NoCutout,
        )
    }

    /**
     * The target lookup throws NoSuchElementException when no scrap has the id. The cast throws
     * ClassCastException when that scrap is not an ImageScrapModel.
     */
    private suspend fun processWithCutoutMask(
        collage: Collage,
        rawSourceUri: String,
        maskUri: String,
        newCanvasSize: CanvasSize,
        targetScrapId: String,
        replaceBackground: Boolean,
    ): CollageCommand {
        // Steps are collected in the order listed below and executed together by the caller's
        // combo.
        val command = ComboCommand()

        logTag?.let { logDebug(it, "with cutout flow") }

        /**
         * 1.  Replace background photo with the input photo.
         */
        if (replaceBackground) {
            // Transformation, tiling and size are reset so the previous background's crop or
            // tiling is not applied to the new photo.
            val newBackground =
                collage.background.copy(
                    url = rawSourceUri,
                    // reset transformation, tile and size as well
                    transformation = BackgroundTransformation(),
                    isTile = false,
                    size = null,
                )
            // The current background is passed as the old value alongside the replacement.
            val updateBackgroundCommand = CollageUpdateBackgroundCommand(collage.background, newBackground)
            command.add(updateBackgroundCommand)
        }

        /**
         * 2. Find the cutout scrap, with the actual image in it.
         *
         * 3. Modifying the scrap to look like it's auto-cutout.
         *
         * 3.1 Set the mask on the scrap
         * 3.2 Set the scrap size and the corresponding position
         * 3.3 Set the scrap photo to the input photo
         */
        val targetScrap = collage.scraps.first { it.id == targetScrapId } as ImageScrapModel

        // override source, and reset the stock photo and placeholder flags
        command.add(ScrapUpdateSourceCommand(targetScrapId, targetScrap.imageUrl, rawSourceUri))
        // Both flags are forced to false so the scrap counts as a user photo. Their current values
        // are recorded as the old state.
        command.add(
            ScrapUpdateIsStockPhotoCommand(
                scrapId = targetScrapId,
                oldIsStockPhoto = targetScrap.image.isStockPhoto,
                newIsStockPhoto = false,
            ),
        )
        command.add(
            ScrapUpdateIsPlaceholderCommand(
                scrapId = targetScrapId,
                oldIsPlaceholder = targetScrap.isPlaceholder,
                newIsPlaceholder = false,
            ),
        )

        // set to the scrap
        command.add(ScrapUpdateMaskCommand(targetScrapId, targetScrap.maskUrl ?: "", maskUri))

        // set scrap size
        val newCollageSize = newCanvasSize.actualSize
        // The scrap is made as large as the whole canvas, so relative positions inside the mask
        // map directly onto canvas coordinates below.
        command.add(ScrapUpdateSizeCommand(targetScrapId, targetScrap.size, newCollageSize.toCBSizeF()))

        // find the mask center
        val maskBitmap =
            resourcer
                .load(maskUri, DisplaySize.UnsetDisplaySize)
                .awaitImage()
                .toBitmap()
                ?: throw IllegalStateException("can't load mask bitmap")

        // The mask is converted to black and white before its opaque bounds are measured. If no
        // opaque pixel is found, the next line throws.
        val cutoutOutBitmap = BitmapFilter.apply(maskBitmap, BitmapFilterResult.MaskColorMode.BLACK_WHITE).getBitmap()
        val drawnRect = cutoutOutBitmap.getOpaqueBounds() ?: throw IllegalStateException("can't get drawn rect")
        // calculate the center of opaque bounds
        val relativeCenterX = drawnRect.centerX().toFloat() / cutoutOutBitmap.width
        val relativeCenterY = drawnRect.centerY().toFloat() / cutoutOutBitmap.height
        // Scales the fractions to the canvas: with a 1080x864 canvas, 0.3 and 0.5 become a scrap
        // centre of (324, 432).
        val scrapCenterX = newCollageSize.width * relativeCenterX
        val scrapCenterY = newCollageSize.height * relativeCenterY

        // move the scrap to the center of the mask
        val newPositioning =
            CBPositioning(
                x = scrapCenterX,
                y = scrapCenterY,
                rotateInRadians = 0f,
                scale = 1f,
                z = targetScrap.positioning.z,
            )
        // Rotation and scale are reset while the scrap's existing z is kept, so its stacking order
        // does not change.
        val updatePositionCommand =
            ScrapUpdatePositionCommand(targetScrapId, targetScrap.positioning, newPositioning)
        command.add(updatePositionCommand)
        return command
    }

    /**
     * The fallback when no mask is available. The target scrap is removed and the photo becomes a
     * new bottom-most scrap over a transparent background.
     */
    private fun processWithoutCutoutMask(
        collage: Collage,
        rawSourceUri: String,
        newCanvasSize: CanvasSize,
        targetScrapId: String,
    ): CollageCommand {
        // Removal, renumbering, insertion and background change are collected here in that order.
        val command = ComboCommand()

        logTag?.let { logDebug(it, "without cutout flow") }

        /**
         * 1. Remove placeholder scrap, because we'll add a new photo scrap,
         *    and renumber the z-order of the scraps.
         */
        collage.scraps
            .firstOrNull { it.id == targetScrapId }
            ?.let { command.add(CollageRemoveScrapCommand(it)) }

        // The remaining scraps are renumbered 1..n in ascending z order, which leaves z 0 free for
        // the new photo. For example, z values 5, 2, 9 become 2, 1, 3, so 2→1, 5→2, 9→3. Equal z
        // values keep their list order because sortedWith is stable.
        collage.scraps
            .asSequence()
            .filter { it.id != targetScrapId }
            .sortedWith(ScrapZOrderComparator())
            .forEachIndexed { index, scrap ->
                command.add(
                    ScrapUpdatePositionCommand(
                        scrap.id,
                        scrap.positioning,
                        scrap.positioning.copyWithNewZ(index + 1),
                    ),
                )
            }

        /**
         * 2. Create a new photo scrap, using the input photo, with exact size.
         */
        val (width, height) = newCanvasSize.actualSize

        // Centred on the canvas and sized to it: a 1080x864 canvas gives a centre of (540, 432)
        // and a 1080x864 scrap at z 0, below every renumbered scrap.
        val photoScrap: ImageScrapModel =
            ImageScrapModel.createEmpty().apply {
                image =
                    ImageModel().apply {
                        setUrl(rawSourceUri)
                    }
                positioning =
                    CBPositioning(
                        x = width / 2f,
                        y = height / 2f,
                        rotateInRadians = 0f,
                        scale = 1f,
                        z = 0,
                    )
                size = CBSizeF(width.toFloat(), height.toFloat())
            }

        val insertCommand = CollageAddScrapCommand(photoScrap)
        command.add(insertCommand)

        /**
         * 3. Replace background photo with transparency.
         */
        val newBackground = Background.transparent
        // Makes the background transparent, so only the scraps are visible behind the new photo.
        val updateBackgroundCommand = CollageUpdateBackgroundCommand(collage.background, newBackground)
        command.add(updateBackgroundCommand)

        return command
    }

    /**
     * Generate a Bitmap from the user photo, and then do cutout
     *
     * @return url of image mask.
     */
    private suspend fun cutout(resource: ProcessorResource): String? {
        // An existing mask on the resource's image scrap is returned as is, skipping the analyzer
        // entirely.
        val target = resource.scrap
        (target as? ImageScrapModel)?.maskUrl?.let { return it }

        // Without a url there is nothing to analyse, so no mask is produced.
        val withUrl = resource.url ?: return null

        // The remote model runs under the main timeout, and the local model acts as the fallback
        // under its own timeout. Both timeouts and the backup path come from config.
        val mainRequest = CutoutRequest(ModelType.Remote, config.mainCutoutTimeout)
        val fallbackRequest = CutoutRequest(ModelType.Local, config.fallbackCutoutTimeout)
        val saveImageRelativePath = config.imageBackupRelativePath

        val cutoutResult = analyzer.loadImage(withUrl, mainRequest, fallbackRequest, saveImageRelativePath)
        // A missing mask image, or a filter that yields no bitmap, returns null, which sends
        // internalProcess to the no-mask branch.
        val maskFile = cutoutResult.maskImage ?: return null
        val mask =
            BitmapFilter.apply(maskFile, BitmapFilterResult.MaskColorMode.WHITE_TRANSPARENT).getBitmap() ?: return null
        // The filtered mask is written to a file, and that file's URI string is what gets stored
        // on the scrap.
        val uri = saveBitmapAsFile(mask).toUri()
        return uri.toString()
    }

    /**
     * Calculate the canvas size with the aspect ratio of the photo.
     */
    private suspend fun calculateNewCanvasSize(rawSourceUri: String): CanvasSize {
        // The photo is loaded and decoded only to read its dimensions.
        val userPhotoSize =
            resourcer.load(rawSourceUri)
                .awaitImage()
                .toBitmap()
                ?.toCBSize() ?: throw IllegalStateException("can't get size from user photo")
        // Only the ratio of the two dimensions is passed on; the photo's absolute pixel size is
        // dropped.
        return CanvasSize.forAspectRatio(userPhotoSize.aspectRatio)
    }

    /**
     * Orders scraps by ascending z; the renumbering in the no-mask branch relies on this order.
     */
    private class ScrapZOrderComparator : Comparator<BaseScrapModel> {
        override fun compare(
            o1: BaseScrapModel,
            o2: BaseScrapModel,
        ) = compareValues(o1.z, o2.z)
    }
}
