/*
 * Swaps the photo of one image scrap when a placeholder asks for it. processPlaceholder checks the
 * instruction type and hands off to processInternal. processInternal picks a resource, loads its
 * image through the resourcer, builds an image update command for the target scrap and applies it
 * to the collage. processInstruction, the recipe path, always throws. Any missing or unusable
 * input gives an empty result instead of an error.
 */
package com.garviria.renrenex.recipe.processor

import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.placeholder.ReplaceSinglePhotoPlaceholderInstruction
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.recipe.process.InstructionProcessor
import com.garviria.renrenex.recipe.process.ProcessorResources
import com.garviria.util.debug.logVerbose
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutResult

/**
 * Replaces the photo in an image scrap with a newly selected photo.
 *
 * 'Replace single photo' in recipe is not supported.
 */
internal class ReplaceSinglePhotoProcessor(
    logger: String?,
    config: CutoutProcessor.Config,
    imageFileHelper: ImageFileHelper,
    resourcer: ResourcerManager,
) : InstructionProcessor(logger, config, imageFileHelper, resourcer) {

  override suspend fun processInstruction(
    collage: Collage,
    instruction: RecipeInstruction,
    resources: ProcessorResources,
  ): CutoutResult {
    // Replace-single-photo instruction is not supported in recipe.
    error("Replace single photo instruction is not supported in recipe.")
  }

  override suspend fun processPlaceholder(
    collage: Collage,
    targetScrapId: String,
    instruction: PlaceholderInstruction,
    resources: ProcessorResources,
  ): CutoutResult {
    // Any other placeholder type fails here with an IllegalArgumentException before anything is
    // loaded or changed.
    require(instruction is ReplaceSinglePhotoPlaceholderInstruction) {
      "Instruction must be ReplaceSinglePhotoPlaceholderInstruction"
    }
    return processInternal(collage, targetScrapId, resources)
  }

  private suspend fun processInternal(
    collage: Collage,
    targetScrapId: String,
    resources: ProcessorResources,
  ): CutoutResult {
    // If no resource can be picked, or it has no scrap URL, the collage is left untouched.
    val imageUrl = resources.pick()?.scrapUrl ?: return CutoutResult.emptyResult()
    // The target must exist and be an image scrap; any other scrap kind also yields an empty
    // result.
    val targetScrap = collage.getScrap(targetScrapId) as? ImageScrapModel ?: return CutoutResult.emptyResult()

    val dataSource = resourcer.load(imageUrl).awaitImage()
    // Only a bitmap result can supply pixel sizes, so other loaded data types are dropped here.
    val holder = dataSource as? BitmapHolder ?: return CutoutResult.emptyResult()
    val bitmap = holder.data
    // The new photo is described by its URL plus the loaded bitmap's pixel size, for example 1080
    // by 1920.
    val replacedBitmapInfo = ImageInfo(imageUrl, bitmap.width, bitmap.height)

    logTag?.let { logVerbose(it, msg = "[ReplaceSinglePhotoProcessor] Before: size = ${targetScrap.size}, scale = ${targetScrap.positioning.scale}") }
    logTag?.let { logVerbose(it, msg = "[ReplaceSinglePhotoProcessor] New photo: size = (${replacedBitmapInfo.width}, ${replacedBitmapInfo.height})") }
    val replaceOp = buildImageUpdateCommand(
      collage,
      targetScrapId,
      targetScrap,
      newPhoto = replacedBitmapInfo,
      originalSourceUri = null,
    )
    // The command runs here, before returning, so the returned result holds a command that has
    // already been applied, and the next log shows the new size.
    replaceOp.doo(collage)
    logTag?.let { logVerbose(it, msg = "[ReplaceSinglePhotoProcessor] After: size = ${targetScrap.size}, scale = ${targetScrap.positioning.scale}") }
    return CutoutResult(collage, replaceOp, null)
  }
}
