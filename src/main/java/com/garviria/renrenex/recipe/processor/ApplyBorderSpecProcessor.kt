package com.garviria.renrenex.recipe.processor

import collage.cutout.CutoutProcessor
import collage.cutout.CutoutResult
import com.garviria.renrenex.editor.commands.ScrapUpdateBorderModelCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.ApplyBorderSpecPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.recipe.ApplyBorderSpecRecipeInstruction
import com.garviria.renrenex.model.recipe.BorderSpec
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.recipe.process.InstructionProcessor
import com.garviria.renrenex.recipe.process.ProcessorResources

/**
 * Gives the image scraps that an instruction names the border of its border spec. It takes no
 * resource; missing scraps and scraps that are not images are skipped.
 */
internal class ApplyBorderSpecProcessor(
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
    require(instruction is ApplyBorderSpecRecipeInstruction) { "Instruction must be ApplyBorderSpecRecipeInstruction" }
    return applyBorder(collage, instruction.scrapIds, instruction.borderSpec)
  }

  override suspend fun processPlaceholder(
    collage: Collage,
    targetScrapId: String,
    instruction: PlaceholderInstruction,
    resources: ProcessorResources,
  ): CutoutResult {
    require(instruction is ApplyBorderSpecPlaceholderInstruction) { "Instruction must be ApplyBorderSpecPlaceholderInstruction" }
    return applyBorder(collage, listOf(targetScrapId), instruction.borderSpec)
  }

  private fun applyBorder(collage: Collage, scrapIds: List<String>, borderSpec: BorderSpec): CutoutResult {
    val command = ComboCommand()
    scrapIds
      .mapNotNull { collage.getScrap(it) as? ImageScrapModel }
      .forEach { scrap -> command.add(ScrapUpdateBorderModelCommand(scrap.id, scrap.area, borderSpec.toScrapModel())) }
    command.doo(collage)
    return CutoutResult(collage, command, null)
  }
}
