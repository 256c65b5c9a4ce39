package com.garviria.renrenex.recipe.processor

import android.graphics.Bitmap
import android.net.Uri
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.commands.ScrapUpdateMaskCommand
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.imageanalyzer.CutoutRequest
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.MLCutoutPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.recipe.ApplyMlCutoutRecipeInstruction
import com.garviria.renrenex.model.recipe.CutoutPurpose
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.recipe.process.InstructionProcessor
import com.garviria.renrenex.recipe.process.ProcessorResources
import com.garviria.renrenex.util.toCBRectF
import com.garviria.util.android.ext.getOpaqueBounds
import com.garviria.util.debug.logVerbose
import com.garviria.util.debug.logWarning
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutResult
import collage.cutout.CutoutSituation
import imaging.prepareForSaving
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.max
import kotlin.math.min

/**
 * A processor that applies ML-based cutout to image scraps.
 * This processor processes either the image scraps listed by a recipe instruction
 * or the specific image scrap used for a placeholder.
 *
 * @param config Configuration for cutout processor parameters.
 * @param eventSender Dependency for tracking statistics.
 * @param recipeName Optional name of the recipe for tracking statistics.
 */
internal class ApplyMlCutoutProcessor(
    logger: String?,
    config: CutoutProcessor.Config,
    imageFileHelper: ImageFileHelper,
    resourcer: ResourcerManager,
    private val eventSender: AnalyticsEvents,
    private val recipeName: String = ""
) : InstructionProcessor(
    logTag = logger,
    config = config,
    imageFileHelper = imageFileHelper,
    resourcer = resourcer
) {
    /**
     * Creates a command that resizes the image scrap to fit the opaque bounds of the cutout mask.
     *
     * @param scrapId The ID of the scrap to process.
     * @param imageScrap The current image scrap model.
     * @param isLocalCutoutPrioritized Whether to prioritize local cutout over remote cutout.
     * @return A command that resizes the image scrap, or null if failed.
     */
    private suspend fun createCutoutAndResizeCommand(
        scrapId: String,
        imageScrap: ImageScrapModel,
        isLocalCutoutPrioritized: Boolean
    ): CollageCommand? {
        logTag?.let { logVerbose(it, msg = "[ApplyMlCutoutProcessor] Before: size = ${imageScrap.size}, scale = ${imageScrap.positioning.scale}") }

        // The reserved raw image is preferred over the current image URL. A scrap with neither URL
        // counts as a failed cutout.
        val originalImageUrl = imageScrap.reservedRawImage?.url ?: imageScrap.imageUrl ?: return null
        // measureTimedValue is inline, so the return null inside exits this whole function. A
        // failed cutout yields no command, and its duration is never logged.
        val (originalBitmap, duration) = kotlin.time.measureTimedValue {
            cutout(
                url = originalImageUrl,
                isLocalCutoutPrioritized = isLocalCutoutPrioritized
            ) ?: return null
        }
        logTag?.let { logVerbose(it, msg = "[ApplyMlCutoutProcessor] Cutout duration: $duration") }

        // The mask is saved and applied even when no opaque bounds are found. In that case only
        // the positioning is left untouched.
        val newMaskUrl = saveMask(originalBitmap)
        val comboCommand = ComboCommand()
        val drawnRect = originalBitmap.getOpaqueBounds()?.toCBRectF()

        if (drawnRect == null) {
            logTag?.let { logWarning(it, msg = "drawnRect is null for $originalImageUrl") }
        } else {
            val maxCropSize = max(originalBitmap.width, originalBitmap.height).toFloat()
            // The factor enlarges the scrap so its opaque region fills roughly the bitmap's longer
            // side. For a 1000x800 bitmap with 500x200 opaque bounds, the factor is min(1000/500,
            // 1000/200) = 2, so the scale doubles. Taking the min keeps both sides within that
            // size.
            val scaledScale = min(maxCropSize / drawnRect.width, maxCropSize / drawnRect.height)
            val newScrap = imageScrap.positioning.copy(scale = imageScrap.positioning.scale * scaledScale)

            logTag?.let { logVerbose(it, msg = "[ApplyMlCutoutProcessor] After: size = ${imageScrap.size}, scale = ${newScrap.scale}") }

            comboCommand.add(
                ScrapUpdatePositionCommand(
                    scrapId = scrapId,
                    fromPosition = imageScrap.positioning,
                    toPosition = newScrap
                )
            )
        }

        // The mask update follows the position update inside the same combo, so both are applied
        // together.
        comboCommand.add(
            ScrapUpdateMaskCommand(
                scrapId = scrapId,
                oldMaskUrl = imageScrap.maskUrl ?: "",
                newMaskUrl = newMaskUrl
            )
        )

        return comboCommand
    }

    /**
     * Cuts out an image using either the local or remote model first,
     * then falls back to the other if the first attempt fails.
     *
     * @param url The URL of the image to cut out.
     * @param isLocalCutoutPrioritized Whether to prioritize local cutout over remote cutout.
     * @return The cut out bitmap, or null if both attempts fail.
     */
    private suspend fun cutout(url: String, isLocalCutoutPrioritized: Boolean): Bitmap? {
        val (modelTypeA, modelTypeB) = if (isLocalCutoutPrioritized) {
            CutoutRequest.ModelType.Local to CutoutRequest.ModelType.Remote
        } else {
            CutoutRequest.ModelType.Remote to CutoutRequest.ModelType.Local
        }

        // The first model gets the main timeout and the fallback model gets the fallback timeout.
        val requestA = CutoutRequest(modelTypeA, config.mainCutoutTimeout)
        val requestB = CutoutRequest(modelTypeB, config.fallbackCutoutTimeout)

        // Any exception from the analyzer other than cancellation is treated as a failed cutout
        // rather than propagated.
        val result = try {
            analyzer.loadImage(url, requestA, requestB, config.imageBackupRelativePath)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logTag?.let { logWarning(it, msg = "Cutout failed for $url: $e") }
            null
        }

        return result?.maskImage
    }

    private suspend fun processInternal(
        collage: Collage,
        scrapIds: List<String>,
        purposeType: CutoutPurpose?
    ): CutoutResult {
        // Local goes first only for paper-tear purposes. A null purpose or any other purpose tries
        // remote first.
        val isLocalCutoutPrioritized = purposeType?.isJalvoRio ?: false

        // Missing scraps and non-image scraps are dropped silently. They neither produce commands
        // nor count as failures.
        val scrapIdAndImageScraps = scrapIds.map { scrapId ->
            val scrap = collage.getScrap(scrapId) as? ImageScrapModel
            scrapId to scrap
        }.mapNotNull { (scrapId, imageScrap) ->
            if (imageScrap == null) return@mapNotNull null
            scrapId to imageScrap
        }

        // Don't process placeholder scraps
        val needCutoutImageScraps = scrapIdAndImageScraps.filter { (_, imageScrap) ->
            !imageScrap.isPlaceholder
        }

        val cutoutTasks = needCutoutImageScraps.map { (scrapId, imageScrap) ->
            createCutoutAndResizeCommand(
                scrapId = scrapId,
                imageScrap = imageScrap,
                isLocalCutoutPrioritized = isLocalCutoutPrioritized
            )
        }

        // The surviving commands are applied to the collage here, before the result is returned.
        // Scraps whose cutout failed are left unchanged.
        val command = ComboCommand(cutoutTasks.filterNotNull()).apply { doo(collage) }

        // NoCutout is set when any processed scrap failed, even if others succeeded. When nothing
        // was processed, or all succeeded, the situation stays null.
        val resultSituation = if(cutoutTasks.any { it == null }) CutoutSituation.NoCutout else null

        return CutoutResult(
            appliedCollage = collage,
            collageCommand = command,
            situation = resultSituation
        )
    }

    /**
     * Saves the bitmap as the mask image and returns the URI of the saved file.
     */
    private suspend fun saveMask(bitmap: Bitmap): String {
        val preparedBitmap = bitmap.prepareForSaving().bitmap
        val maskFile: File = saveBitmapAsFile(preparedBitmap)
        return Uri.fromFile(maskFile).toString()
    }

    /**
     * Applies the cutout to the scraps of the instruction. If at least one of those scraps
     * is a valid image scrap (not a sticker and not a placeholder), tracks an event
     * using the eventSender, including the status of the cutout operation.
     *
     * @param collage The collage to apply the cutout to.
     * @param instruction The recipe instruction listing the scraps to cut out.
     */
    override suspend fun processInstruction(
        collage: Collage,
        instruction: RecipeInstruction,
        resources: ProcessorResources,
    ): CutoutResult {
        // Any other instruction type is rejected with IllegalArgumentException.
        if (instruction !is ApplyMlCutoutRecipeInstruction) {
            throw IllegalArgumentException("Instruction must be ApplyMlCutoutRecipeInstruction")
        }

        val result = processInternal(collage, instruction.scrapIds, instruction.purposeType)

        // Only non-placeholder, non-sticker image scraps decide whether the event is sent.
        // Stickers are still cut out by processInternal; they just do not trigger tracking.
        val validImageScrap = instruction.scrapIds
            .map { collage.getScrap(it) }
            .mapNotNull { it as? ImageScrapModel }
            .filter { !it.isPlaceholder }
            .filter { !it.isSticker }

        if (validImageScrap.isNotEmpty()) {
            // The status is "true" unless at least one scrap failed its cutout.
            eventSender.addMagicCutoutPhoto(
                cutout_detected = (result.situation != CutoutSituation.NoCutout).toString(),
                recipe = recipeName
            )
        }

        return result
    }

    /**
     * Processes a placeholder scrap by applying ML cutout to the target scrap.
     * The purpose specified in the placeholder instruction determines the
     * order in which remote and local cutout models are tried.
     *
     * @param collage The collage containing the target scrap.
     * @param targetScrapId The ID of the scrap to apply cutout to.
     * @param instruction The placeholder instruction that specifies the cutout parameters.
     * @return A CutoutResult representing whether the operation was successful or not.
     */
    override suspend fun processPlaceholder(
        collage: Collage,
        targetScrapId: String,
        instruction: PlaceholderInstruction,
        resources: ProcessorResources,
    ): CutoutResult {
        if (instruction !is MLCutoutPlaceholderInstruction) {
            throw IllegalArgumentException("Instruction must be ApplyMlCutoutPlaceholderInstruction")
        }
        // A placeholder targets exactly one scrap, and its purpose picks which model is tried
        // first.
        return processInternal(collage, listOf(targetScrapId), instruction.purposeType)
    }
}
