/*
 * Applies a style transfer from MisaRoRepository to image scraps in a collage, for both recipe
 * instructions and placeholder instructions. Each entry point maps its instruction to a list of
 * target scrap ids, a style name and whether a picked user photo should be consumed, then calls
 * internalProcess. That method builds one command per scrap, bundles them into a ComboCommand,
 * runs it on the collage and returns both in a CutoutResult. Each per-scrap command loads the
 * source bitmap, runs the repository, saves the output as a file and builds an image update
 * command through the base class.
 */
package com.garviria.renrenex.recipe.processor

import androidx.core.net.toUri
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.util.ImageInfoFactory
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.ApplyMisaRoPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.placeholder.MisaRoPlaceholderInstruction
import com.garviria.renrenex.model.recipe.ApplyMisaRoRecipeInstruction
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.model.recipe.SelectPhotoForMisaRoInstruction
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.recipe.process.InstructionProcessor
import com.garviria.renrenex.recipe.process.ProcessorResource
import com.garviria.renrenex.recipe.process.ProcessorResources
import com.garviria.renrenex.recipe.process.UnusedResourceFilter
import com.garviria.renrenex.util.toBitmap
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logDebug
import com.garviria.util.nullIfEmpty
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.misaro.MisaRoRepository

class MisaRoProcessor(
  logTag: String?,
  config: CutoutProcessor.Config,
  imageFileHelper: ImageFileHelper,
  resourcer: ResourcerManager
) : InstructionProcessor(logTag, config, imageFileHelper, resourcer) {

  /**
   * Resolved from ServiceLocator on first access, not at construction, so the repository only has
   * to be registered by the time a scrap is actually processed.
   */
  private val misaRoService: MisaRoRepository by lazy {
    ServiceLocator.get<MisaRoRepository>()
  }

  private val analytics: AnalyticsEvents by lazy {
    ServiceLocator.get<AnalyticsEvents>()
  }

  /**
   * Every instruction type gets the same single-photo picker configuration.
   */
  override fun pickerConfigFor(instruction: RecipeInstruction): PhotoPickerConfig {
    return getPickOnePhotoConfig()
  }

  override suspend fun processInstruction(
      collage: Collage,
      instruction: RecipeInstruction,
      resources: ProcessorResources
  ): CutoutResult {
    return when (instruction) {
      is ApplyMisaRoRecipeInstruction -> {
        // The apply variant restyles the scraps' existing images, so no picked resource is
        // consumed; the select variant instead fills its one placeholder with the picked photo.
        internalProcess(collage, instruction.scrapIds, instruction.effectName, resources, shouldConsumeResource = false)
      }
      is SelectPhotoForMisaRoInstruction -> {
        internalProcess(collage, listOf(instruction.placeholderId), instruction.style, resources, shouldConsumeResource = true)
      }
      else -> throw IllegalArgumentException("invalid instruction: $instruction")
    }
  }

  override suspend fun processPlaceholder(
      collage: Collage,
      targetScrapId: String,
      instruction: PlaceholderInstruction,
      resources: ProcessorResources
  ): CutoutResult {
    return when (instruction) {
      is ApplyMisaRoPlaceholderInstruction -> {
        // Placeholder instructions always target the single scrap passed in, mirroring the recipe
        // variants above.
        internalProcess(collage, listOf(targetScrapId), instruction.effectName, resources, shouldConsumeResource = false)
      }
      is MisaRoPlaceholderInstruction -> {
        internalProcess(collage, listOf(targetScrapId), instruction.style, resources, shouldConsumeResource = true)
      }
      else -> throw IllegalArgumentException("invalid instruction: $instruction")
    }
  }

  private suspend fun internalProcess(
      collage: Collage,
      targetScrapIds: List<String>,
      styleName: String,
      resources: ProcessorResources,
      shouldConsumeResource: Boolean
  ): CutoutResult = withContext(Dispatchers.Default) {
    // Commands are generated one scrap at a time on Dispatchers.Default; a skipped scrap
    // contributes an empty ComboCommand, so the bundle can contain no-op entries.
    targetScrapIds
        .map { targetScrapId ->
          generateMisaRoCommand(collage, targetScrapId, styleName, resources, shouldConsumeResource)
        }
        .let { commands ->
          ComboCommand().apply {
            // Commands are added in target-id order, and the whole bundle is executed on the
            // collage before the result is built, so the returned collage already shows the
            // change.
            for (command in commands) {
              add(command)
            }
          }
        }
        .also { command ->
          command.doo(collage)
        }
        .let { command ->
          CutoutResult(
              appliedCollage = collage,
              collageCommand = command
          )
        }
  }

  private suspend fun generateMisaRoCommand(
      collage: Collage,
      targetScrapId: String,
      styleName: String,
      resources: ProcessorResources,
      shouldConsumeResource: Boolean
  ): CollageCommand {
    // A missing scrap id or a non-image scrap throws IllegalArgumentException and aborts the whole
    // batch, unlike the soft skips below.
    val targetScrap = requireNotNull(collage.getScrap(scrapId = targetScrapId))
    require(targetScrap is ImageScrapModel) {
      "target scrap is not a image scrap instead it is a ${targetScrap::class.java.simpleName}"
    }

    val userPhotoUrl = if (shouldConsumeResource) {
      // With no usable resource the scrap is left unchanged via an empty command, but a found
      // resource with a null url throws.
      requireNotNull((resources.findUserPhotoResource() ?: return ComboCommand()).url)
    } else {
      // A placeholder has no image of its own to restyle, so it is skipped in non-consuming mode.
      if (targetScrap.isPlaceholder) return ComboCommand()
      requireNotNull(targetScrap.getResolvedImageUrl())
    }
    logTag?.let { logDebug(it, msg = "loading user photo from $userPhotoUrl") }
    // A photo that cannot be decoded into a bitmap skips only this scrap instead of failing the
    // batch.
    val userPhoto = resourcer.load(userPhotoUrl, DisplaySize.UnsetDisplaySize).awaitImage().toBitmap()
        ?: run {
          logTag?.let { logDebug(it, msg = "failed to load user photo from $userPhotoUrl, might be a webp format or other unsupported format") }
          return ComboCommand()
        }

    logTag?.let { logDebug(it, msg = "start style transfer using style $styleName") }
    val misaRoResult = misaRoService.getMisaRoResult(userPhoto, styleName, userPhotoUrl)
    // The event is sent only when a face count is reported, e.g. 2 detected faces sends "true" and
    // "2".
    misaRoResult.numDetectedFaces?.let {
      analytics.applyMisaRoEffect("true", it.toString())
    }
    val outputFile = saveBitmapAsFile(bitmap = misaRoResult.bitmap)
    logTag?.let { logDebug(it, msg = "style transfer result file saved to ${outputFile.absoluteFile}") }

    // The original photo url is passed along as the source uri, while the saved output file
    // becomes the scrap's new image.
    return buildImageUpdateCommand(
        collage = collage,
        targetImageScrapId = targetScrapId,
        targetImageScrap = targetScrap,
        newPhoto = ImageInfoFactory.fromUri(outputFile.toUri()),
        originalSourceUri = userPhotoUrl.nullIfEmpty()
    )
  }

  // The user photo is taken only when exactly one unused resource is left.
  private suspend fun ProcessorResources.findUserPhotoResource(): ProcessorResource? {
    // Exactly one unused resource yields pick(); with 0 or 2 unused resources the result is null
    // and the caller skips the scrap.
    return if (countResources(UnusedResourceFilter.unusedFilter) == 1) {
      pick()
    } else {
      null
    }
  }
}
