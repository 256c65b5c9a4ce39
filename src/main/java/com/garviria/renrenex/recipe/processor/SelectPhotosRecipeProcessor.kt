/*
 * Turns a select-photos recipe step into photo picker settings and then into collage resources.
 * pickerConfigFor decides how many photos the picker allows. processInstruction then takes the
 * image, video and URL-only resources from the shared ProcessorResources and loads URL-only ones
 * into image scraps. It applies the instruction's default border and effects and adds each scrap
 * back as a new resource. It changes no collage itself and returns an empty result; the
 * placeholder path always throws.
 */
package com.garviria.renrenex.recipe.processor

import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.model.recipe.SelectPhotosInstruction
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.recipe.process.InstructionProcessor
import com.garviria.renrenex.recipe.process.ProcessorResource
import com.garviria.renrenex.recipe.process.ProcessorResources
import collage.ScrapHolder
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutResult

internal class SelectPhotosRecipeProcessor(
  logger: String?,
  config: CutoutProcessor.Config,
  imageFileHelper: ImageFileHelper,
  resourcer: ResourcerManager,
) : InstructionProcessor(logger, config, imageFileHelper, resourcer) {

  /**
   * Non-select-photos instructions are rejected; single selection uses the pick-one config.
   */
  override fun pickerConfigFor(instruction: RecipeInstruction): PhotoPickerConfig {
    require(instruction is SelectPhotosInstruction) { "Instruction must be SelectPhotosRecipeInstruction" }
    return if (instruction.isSinglePhotoSelection) {
      getPickOnePhotoConfig()
    } else {
      // A limit with max 5 gives 5; no limit at all falls back to 1.
      val maxPhotos = when {
        // Unlimited selection is capped at 30 photos.
        instruction.isUnlimitedSelection -> 30
        else -> instruction.selectionLimit?.max ?: 1
      }
      // Done stays disabled until at least one photo is picked, and no editor session is started.
      PhotoPickerConfig(
        PhotoPickerConfig.NoSelectionStrategy.DISABLE_DONE_WITHOUT_SELECTION,
        false,
        false,
        true,
        true,
        true,
        selectionConstraint = PhotoPickerConfig.SelectionConstraint.createDefault(maxPhotos),
        editorSessionStrategy = PhotoPickerConfig.EditorSessionStrategy.NONE,
      )
    }
  }

  override suspend fun processInstruction(
    collage: Collage,
    instruction: RecipeInstruction,
    resources: ProcessorResources,
  ): CutoutResult {
    require(instruction is SelectPhotosInstruction) { "Instruction must be SelectPhotosRecipeInstruction" }
    // Take the image, video and URL-only resources.
    val takenResources = resources.pickAll { res, _ ->
      res.scrap is ImageScrapModel || res.scrap is VideoScrapModel || res.isUrlOnly
    }

    // URL-only resources are loaded and turned into image scraps.
    val photoScraps = takenResources.mapNotNull { res ->
      if (res.isUrlOnly) {
        // A URL whose photo fails to load gives null and is dropped from the list without an
        // error.
        res.loadPhoto(resourcer)?.let { ImageScrapModel.fromPhoto(it) }
      } else {
        // Image and video scraps already exist and are passed on unchanged.
        res.scrap
      }
    }

    // Apply the instruction's default border and image effects, then add each scrap back as a resource.
    photoScraps.map { scrap ->
      instruction.defaultBorderSpec?.let { border ->
        if (scrap is ScrapHolder) scrap.setScrap(border.toScrapModel())
      }
      // Effects are set only on image scraps, and each gets its own copy of the list, so editing
      // one scrap's effects leaves the others unchanged.
      instruction.defaultFendaVio?.let { effects ->
        if (scrap is ImageScrapModel) scrap.effects = effects.toMutableList()
      }
      // The new resource records the scrap's image URL and the same defaults, with an empty effect
      // list when none is set.
      ProcessorResource(
        scrap = scrap,
        sourceUrl = scrap.imageUrl,
        fendaVio = instruction.defaultFendaVio ?: emptyList(),
        borderSpec = instruction.defaultBorderSpec,
      )
    }.forEach { resources.addResource(it) }
    // All output goes into resources, so callers get an empty result.
    return CutoutResult.emptyResult()
  }

  override suspend fun processPlaceholder(
    collage: Collage,
    targetScrapId: String,
    instruction: PlaceholderInstruction,
    resources: ProcessorResources,
  ): CutoutResult {
    error("Select photos instruction is not supported in placeholder.")
  }
}
