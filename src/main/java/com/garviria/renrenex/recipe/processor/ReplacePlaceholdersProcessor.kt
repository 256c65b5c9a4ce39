/*
 * Replaces a batch of placeholder image scraps with picked resources, choosing those resources by
 * the instruction's cutout preference. processInstruction builds a single combo command, runs it
 * on the collage and returns it in a CutoutResult. Each pairing updates the scrap's image and,
 * when the resource provides them, its effects and border. Placeholder-level processing throws.
 */
package com.garviria.renrenex.recipe.processor

import collage.cutout.CutoutProcessor
import collage.cutout.CutoutResult
import com.garviria.renrenex.editor.commands.ScrapUpdateBorderModelCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateEffectsCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.model.recipe.ReplacePlaceholdersInstruction
import com.garviria.renrenex.recipe.process.InstructionProcessor
import com.garviria.renrenex.recipe.process.ProcessorResources
import com.garviria.renrenex.recipe.process.ProcessorResources.Priority
import com.garviria.renrenex.recipe.process.UnusedResourceFilter

class ReplacePlaceholdersProcessor(
  logger: String?,
  config: CutoutProcessor.Config,
  imageFileHelper: ImageFileHelper,
  resourcer: ResourcerManager
) : InstructionProcessor(logger, config, imageFileHelper, resourcer) {

  override suspend fun processInstruction(
    collage: Collage,
    instruction: RecipeInstruction,
    resources: ProcessorResources
  ): CutoutResult {
    // Throws IllegalArgumentException for other instruction types. After this check the
    // instruction is smart-cast for the helper call.
    require(instruction is ReplacePlaceholdersInstruction) {
      "instruction must be ReplacePlaceholdersRecipeInstruction"
    }
    val commands = createReplacePlaceholdersCommand(collage, instruction, resources)
    commands.doo(collage)
    return CutoutResult(collage, commands, null)
  }

  /**
   * 用一批 resources 替換一批 place holders
   */
  private suspend fun createReplacePlaceholdersCommand(
    collage: Collage,
    instruction: ReplacePlaceholdersInstruction,
    resources: ProcessorResources
  ): CollageCommand {
    // Ids with no scrap and scraps that are not images are dropped. For ids [a, b, c] where b is
    // missing, targetScraps holds the scraps for a and c in that order.
    val targetScraps = instruction.placeholderIds
      .mapNotNull { collage.getScrap(it) }
      .filterIsInstance<ImageScrapModel>()

    // atMost caps the pick at the number of usable targets, and only resources that are still
    // unused are eligible.
    val selectedResources = resources.pickAll(
      priority = toRoiMode(instruction.selectionMode),
      atMost = targetScraps.size,
      limitation = UnusedResourceFilter.unusedFilter
    )

    return ComboCommand().apply {
      // zip stops at the shorter list, so surplus targets stay untouched. A resource that yields
      // no photo and raw url is skipped and its paired scrap is left unchanged; the pairing does
      // not shift that resource onto the next scrap.
      selectedResources
        .zip(targetScraps)
        .forEach { (resource, scrap) ->
          val (photo, rawUrl) = resource.toPhotoAndRawUrl(resourcer) ?: return@forEach
          // update image
          val imageUpdateCommand = buildImageUpdateCommand(collage, scrap.id, scrap, photo, rawUrl)
          add(imageUpdateCommand)

          // update effects
          resource.fendaVio?.let { fendaVio ->
            add(ScrapUpdateEffectsCommand(scrap.id, scrap.effects, fendaVio))
          }
          // As with effects, the border is changed only when the resource provides a border spec.
          resource.borderSpec?.let { borderSpec ->
            add(ScrapUpdateBorderModelCommand(scrap.id, scrap.area, borderSpec.toScrapModel()))
          }
        }
    }
  }

  /**
   * The when expression covers all three modes exhaustively, so adding a new mode fails to compile
   * until it is mapped here.
   */
  private fun toRoiMode(selectionMode: ReplacePlaceholdersInstruction.SelectionMode): Priority {
    return when (selectionMode) {
      ReplacePlaceholdersInstruction.SelectionMode.Default -> Priority.Default
      ReplacePlaceholdersInstruction.SelectionMode.Cutout -> Priority.WithROI
      ReplacePlaceholdersInstruction.SelectionMode.NoCutout -> Priority.WithoutROI
    }
  }

  /**
   * Always throws IllegalStateException, because this processor handles only whole instructions.
   */
  override suspend fun processPlaceholder(
    collage: Collage,
    targetScrapId: String,
    instruction: PlaceholderInstruction,
    resources: ProcessorResources
  ): CutoutResult = error("Replace placeholders instruction is not supported in placeholder.")
}
