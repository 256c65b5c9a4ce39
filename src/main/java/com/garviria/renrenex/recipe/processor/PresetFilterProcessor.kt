/*
 * Fills a recipe's preset-filter placeholders with picked photos and adds any leftover photos to
 * the collage as new scraps that carry the instruction's suggested effects. pickerConfigFor sets
 * up a multi-select picker that excludes GIF, WebP, video and the camera tile. processInstruction
 * then pairs the unused picked resources with instruction.placeholderIds by position. The
 * replacement commands run on the collage first; the add command is then built against that
 * updated collage, run and appended, so the returned CutoutResult holds one combined command.
 * Placeholder-level processing is not supported and throws.
 */
package com.garviria.renrenex.recipe.processor

import app.editor.scrapcommand.buildUpdateCommand
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutResult
import com.garviria.renrenex.editor.commands.ScrapUpdateEffectsCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateIsPlaceholderCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateIsStockPhotoCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSourceCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.recipe.PresetFilterInstruction
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.recipe.process.InstructionProcessor
import com.garviria.renrenex.recipe.process.ProcessorResource
import com.garviria.renrenex.recipe.process.ProcessorResources
import com.garviria.renrenex.recipe.process.UnusedResourceFilter
import com.garviria.util.debug.logWarning

class PresetFilterProcessor(
    logger: String?,
    config: CutoutProcessor.Config,
    imageFileHelper: ImageFileHelper,
    resourcer: ResourcerManager,
) : InstructionProcessor(
    logger,
    config,
    imageFileHelper,
    resourcer,
) {
  /**
   * Multiple selection lets a user pick more photos than there are placeholders, and
   * processInstruction turns the extra photos into new scraps.
   */
  override fun pickerConfigFor(
    instruction: RecipeInstruction,
  ): PhotoPickerConfig = PhotoPickerConfig(
    noSelectionStrategy = PhotoPickerConfig.NoSelectionStrategy.DISABLE_DONE_WITHOUT_SELECTION,
    isCameraInGalleryTabEnabled = false,
    excludeGif = true,
    excludeWebp = true,
    excludeVideo = true,
    selectionMode = PhotoPickerConfig.SelectionMode.Multiple,
  )

  override suspend fun processInstruction(
    collage: Collage,
    instruction: RecipeInstruction,
    resources: ProcessorResources,
  ): CutoutResult {
    // Throws IllegalArgumentException for any other instruction type. After this check the
    // instruction is smart-cast, which gives access to placeholderIds and suggestedEffects.
    require(instruction is PresetFilterInstruction)

    val commands = ComboCommand()

    val unusedResources = mutableListOf<ProcessorResource>()
    // Fill the preset filter resources to the specified placeholder scrap
    val specifiedPlaceholderIds = instruction.placeholderIds
    // Only resources that pass the unused filter take part, in the order pickAll returns them, and
    // that order decides which placeholder each one fills.
    val resourcesInProcessOrder = resources.pickAll(
      limitation = UnusedResourceFilter.unusedFilter
    )
    // Pairing is by index. With two placeholder ids and three resources, resources 0 and 1 go to
    // those ids and resource 2 falls to the else branch as unused. A missing or non-image target
    // also sends its resource to the unused list, so every picked photo is either placed or added.
    resourcesInProcessOrder.forEachIndexed { index, resource ->
      if (index < specifiedPlaceholderIds.size) {
        val placeholderId = specifiedPlaceholderIds[index]
        val targetScrap = collage.scraps.firstOrNull {
          it.id == placeholderId
        }
        if (targetScrap == null) {
          logTag?.let {
            logWarning(
              it,
              msg = "Can not find the corresponding placeholder, " +
                  "add the photo to the collage, " +
                  "placeholder id: $placeholderId)"
            )
          }
          unusedResources += resource
        } else if (targetScrap !is ImageScrapModel) {
          logTag?.let {
            logWarning(
              it,
              msg = "target scrap is not an image scrap: " +
                  "$placeholderId, ${targetScrap.positioning.point.x}"
            )
          }
          unusedResources += resource
        } else {
          commands.add(buildReplaceCommand(collage, targetScrap, resource))
        }
      } else {
        unusedResources += resource
      }
    }
    // The replacements are applied before the add step, so buildResourcesCommand sees the collage
    // with its placeholders already filled.
    commands.doo(collage)
    // Add unused resources to the collage
    val buildCommand = buildResourcesCommand(collage, unusedResources) { _, scrap ->
      // Apply the same effects to added scraps
      if (scrap !is ImageScrapModel) return@buildResourcesCommand null

      ComboCommand().apply {
        add(ScrapUpdateEffectsCommand(scrap.id, scrap.effects, instruction.suggestedEffects))
        buildUpdateCommand(scrap)?.let(this::add)
      }
    }
    // The add command is run here and then appended to commands, which has already run, so the
    // returned combo holds both the replacements and the additions.
    buildCommand.doo(collage)
    commands.add(buildCommand)

    return CutoutResult(collage, commands, null)
  }

  /**
   * Builds one combo that switches the scrap's image source to the resource url, clears its
   * stock-photo and placeholder flags, and adds the command from buildUrlCommand. Each update
   * command takes both the scrap's current value and the new one.
   */
  private fun buildReplaceCommand(
    collage: Collage,
    targetScrap: ImageScrapModel,
    resource: ProcessorResource
  ): CollageCommand {
    return ComboCommand().apply {
      // The resource must carry a url, and a null url throws NullPointerException here.
      val url = resource.url!!
      add(
        ScrapUpdateSourceCommand(
          targetScrap.id,
          targetScrap.image.url,
          url
        )
      )
      add(
        ScrapUpdateIsStockPhotoCommand(
          targetScrap.id,
          targetScrap.image.isStockPhoto,
          false
        )
      )
      add(
        ScrapUpdateIsPlaceholderCommand(
          targetScrap.id,
          targetScrap.isPlaceholder,
          false
        )
      )
      add(buildUrlCommand(collage, targetScrap, url))
    }
  }

  override suspend fun processPlaceholder(
    collage: Collage,
    targetScrapId: String,
    instruction: PlaceholderInstruction,
    resources: ProcessorResources,
  ): CutoutResult {
    // Always throws IllegalStateException, so placeholder instructions must not be routed to this
    // processor.
    error(
      "no such instruction, the replacement for placeholder is just a general source replacement"
    )
  }
}
