package com.garviria.renrenex.editor.manipulator

import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.commands.CollageApplyGridCommand
import com.garviria.renrenex.editor.commands.CollageApplyPageAnimationCommand
import com.garviria.renrenex.editor.commands.CollageRemoveScrapCommand
import com.garviria.renrenex.editor.commands.CollageUpdateBackgroundCommand
import com.garviria.renrenex.editor.commands.CollageUpdateSizeCommand
import com.garviria.renrenex.editor.commands.CollageUpdateTagCommand
import com.garviria.renrenex.editor.commands.CollageUpdateTemplateCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateBorderModelCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateClippingPathCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateConfigurationCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateCutoutCropCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateCutoutShapeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateEffectsCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateIsPlaceholderCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateIsStockPhotoCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateMaskCommand
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateRawSourceCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateReplacePlaceholderInstructionsCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSizeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSketchCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSlotCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSourceCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateStickToCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateTextModelCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateVideoModelCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.TagModel
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import app.brush.Layer
import com.garviria.renrenex.doodle.data.SketchModel
import com.garviria.util.debug.logDebugWithTag
import app.util.tryOrNull
import slideshow.SlideshowScrap

/**
 * Old scraps whose id is absent from newScraps. An empty newScraps removes every old scrap.
 */
internal fun removedScrapCommands(
    oldScraps: Collection<BaseScrapModel>,
    newScraps: Collection<BaseScrapModel>
): List<CollageRemoveScrapCommand> =
    oldScraps.filter { oldScrap -> newScraps.none { newScrap -> newScrap.id == oldScrap.id } }
        .map { scrap -> CollageRemoveScrapCommand(scrap) }

/**
 * Create the diff command between two collages.
 *
 * The matched scraps may have different IDs in newCollage than in oldCollage, so this process also
 * builds a map between those IDs, which is used to remap the layer IDs of the new animations.
 */
fun diffCollages(
    oldCollage: Collage,
    newCollage: Collage,
    updateScrapForSameUrl: Boolean = false,
    shouldOverwriteParentId: Boolean = false
): CollageCommand {

    val commands = mutableListOf<CollageCommand>()
    val oldScraps = oldCollage.scraps
    val newScraps = newCollage.scraps
    val haveSameSources =
        haveSameScrapSources(oldScraps, newScraps)

    // Ids are matched only when the sources differ and the caller has not asked for url updates.
    // The id map stays empty here, so animations are applied without remapping.
    val reversedIdMap = if (!haveSameSources && !updateScrapForSameUrl) {
        commands.addAll(removedScrapCommands(oldScraps, newScraps))
        commands.addAll(addedScrapCommands(newCollage, oldScraps, newScraps))
        // This re-matches the full lists by id alone. Scraps present on only one side stay
        // unmatched and are dropped, so only shared ids are diffed.
        commands.addAll(diffMatchedScraps(oldScraps, newScraps, false))
        emptyMap()
    } else {

        val (matchedScraps, removedScraps, addedScraps) = matchScraps(oldScraps, newScraps, true)
        val matchedScrapsOld = matchedScraps.map { it.first }
        val matchedScrapsNew = matchedScraps.map { it.second }

        // Only pairs matched by content have different ids. Pairs with the same id are left out,
        // so the map is empty when every pair matched by id.
        val mapFromOldScrapIdToNewScrapId =
            matchedScraps.mapNotNull { (oldScrap, newScrap) ->
                if (oldScrap.id == newScrap.id) null
                else (oldScrap.id to newScrap.id)
            }.toMap()

        // In this branch the matched-scrap diffs come before removals and additions. In the
        // id-only branch the order is the other way round.
        commands.addAll(diffMatchedScraps(matchedScrapsOld, matchedScrapsNew, true))
        // With an empty new list, every unmatched old scrap is removed, whatever its id.
        commands.addAll(removedScrapCommands(removedScraps, emptyList()))
        // With an empty old list, every unmatched new scrap is added. A scrap whose id is
        // unchanged but whose class changed is removed and then re-added.
        commands.addAll(addedScrapCommands(newCollage, emptyList(), addedScraps))

        mapFromOldScrapIdToNewScrapId
    }

    // Background
    if (oldCollage.background != newCollage.background) {
        commands.add(
            CollageUpdateBackgroundCommand(
                oldCollage.background,
                newCollage.background
            )
        )
    }

    // Grid
    if (oldCollage.grid != newCollage.grid) {
        commands.add(
            CollageApplyGridCommand(
                grid1 = oldCollage.grid,
                grid2 = newCollage.grid
            )
        )
    }

    if (oldCollage.size != newCollage.size) {
        commands.add(CollageUpdateSizeCommand(oldCollage.size, newCollage.size))
    }

    // The new title is only taken when shouldOverwriteParentId is set. Otherwise a title change
    // alone produces no command.
    val newCollageTitle =
        if (shouldOverwriteParentId) newCollage.title else oldCollage.title
    if (oldCollage.isTemplate != newCollage.isTemplate ||
        oldCollage.title != newCollageTitle
    ) {
        val templateCommand = CollageUpdateTemplateCommand.create(
            oldCollage.isTemplate,
            oldCollage.title,
            newCollage.isTemplate,
            newCollageTitle
        )

        // create can return null, in which case nothing is added.
        if (templateCommand != null) {
            commands.add(templateCommand)
        }
    }

    // If either value differs, both are replaced together in one command.
    if (oldCollage.pageAnimation != newCollage.pageAnimation ||
        oldCollage.animation != newCollage.animation
    ) {

        // New animations name layers by the new scrap ids, but scrap diffs target the old ids, so
        // the map is inverted. Example: old "a" matched new "b" by url gives a->b, inverted to
        // b->a, so layer "b" becomes "a".
        val mapFromNewScrapIdToOldScrapId = reversedIdMap.map { (oldScrapId, newScrapId) ->
            newScrapId to oldScrapId
        }.toMap()

        logDebugWithTag("reversedIdMap: $mapFromNewScrapIdToOldScrapId")

        // When there is no id change, the new animations are used as they are.
        val pageAnimationToApply = if (mapFromNewScrapIdToOldScrapId.isEmpty()) {
            newCollage.pageAnimation
        } else {
            newCollage.pageAnimation
                ?.remapLayerIds(mapFromNewScrapIdToOldScrapId)
        }

        val animationToApply = if (mapFromNewScrapIdToOldScrapId.isEmpty()) {
            newCollage.animation
        } else {
            newCollage.animation
                ?.remapLayerIds(mapFromNewScrapIdToOldScrapId)
        }

        commands.add(
            CollageApplyPageAnimationCommand(
                oldPageAnimation = oldCollage.pageAnimation,
                oldDefaultPageAnimation = oldCollage.animation,
                newPageAnimation = pageAnimationToApply,
                newDefaultPageAnimation = animationToApply
            )
        )
    }

    // Always appended, even when diffTags returns an empty combo.
    commands.add(
        diffTags(
            oldTags = oldCollage.tags,
            newTags = newCollage.tags
        )
    )

    // Commands run in list order: scraps first, then background, grid, size, template, animation
    // and tags.
    return ComboCommand().apply {
        commands.forEach { command ->
            add(command)
        }
    }
}

/**
 * Checks if the two scraps are of the same class
 */
private fun isSameScrapType(oldScrap: BaseScrapModel, newScrap: BaseScrapModel): Boolean =
    oldScrap.javaClass == newScrap.javaClass

/**
 * Match two collections of scraps.
 * Each old scrap is paired with the first remaining new scrap of the same type that has the same id or,
 * when [compareUsingContent] is set, the same text (for text scraps) or the same url (for other scraps).
 * @param oldScraps
 * @param newScraps
 * @param compareUsingContent whether scraps may also be matched by their text or url. this is used to find swaps on a page
 * @return a triple that contains:
 *      - a new collection of scraps that contains the matched old scraps
 *      - a collection of old scraps that didn't match any new scrap
 *      - a collection of new scraps that didn't match any old scrap
 */
internal fun matchScraps(
    oldScraps: Collection<BaseScrapModel>,
    newScraps: Collection<BaseScrapModel>,
    compareUsingContent: Boolean
): Triple<Collection<Pair<BaseScrapModel, BaseScrapModel>>, Collection<BaseScrapModel>, Collection<BaseScrapModel>> {

    // Working on a copy lets each matched new scrap be removed, so a new scrap pairs with at most
    // one old scrap. Matching is greedy in old-scrap order: duplicates pair with the first
    // remaining candidate.
    val newScrapsCopy = newScraps.toMutableList()
    val matchedScraps = mutableListOf<Pair<BaseScrapModel, BaseScrapModel>>()
    val noneMatchedOldScraps = mutableListOf<BaseScrapModel>()
    val noneMatchedNewScraps = mutableListOf<BaseScrapModel>()

    oldScraps.forEach { oldScrap ->
        // search the scrap among the scraps based on scrap type and either its ID or its content.
        // matching by content is used when we swap the scraps in the grid
        val match = newScrapsCopy.firstOrNull {
            // The classes must match exactly, which lets diffScrap cast the new scrap safely. When
            // compareUsingContent is off, only ids are compared.
            isSameScrapType(oldScrap, it) &&
                    (it.id == oldScrap.id ||
                            (compareUsingContent &&
                                    if (oldScrap is TextScrapModel) {
                                        (it as? TextScrapModel)?.textModel?.text == oldScrap.textModel.text
                                    } else {
                                        // This uses Kotlin ==, so two null urls also count as a
                                        // match.
                                        it.imageUrl == oldScrap.imageUrl
                                    }))
        }

        if (match == null) {
            noneMatchedOldScraps.add(oldScrap)
        } else {
            matchedScraps.add(oldScrap to match)
            newScrapsCopy.remove(match)
        }
    }

    noneMatchedNewScraps.addAll(newScrapsCopy)

    return Triple(matchedScraps, noneMatchedOldScraps, noneMatchedNewScraps)
}

/**
 * Diff matched scraps
 * @param oldScraps
 * @param newScraps
 * @param compareUsingContent whether scraps may also be matched by their text or url. this is used to find swaps on a page
 */
fun diffMatchedScraps(
    oldScraps: Collection<BaseScrapModel>,
    newScraps: Collection<BaseScrapModel>,
    compareUsingContent: Boolean
): List<CollageCommand> {

    val matchResult = matchScraps(
        oldScraps = oldScraps,
        newScraps = newScraps,
        compareUsingContent = compareUsingContent
    )

    val matchedScraps = matchResult.first

    // Unmatched scraps are dropped. Each pair yields one command, which may be an empty combo.
    return matchedScraps.map { (scrap, scrap2) ->
        diffScrap(scrap, scrap2)
    }
}

fun diffTags(oldTags: List<TagModel>, newTags: List<TagModel>): CollageCommand {

    val commands = ComboCommand()

    // Only the first "template" tag on each side is compared; all other tags are ignored.
    val oldTemplateTag = oldTags.firstOrNull { it.name == "template" }
    val newTemplateTag = newTags.firstOrNull { it.name == "template" }

    if (oldTemplateTag == null && newTemplateTag == null) {
        return commands
    }
    // A tag missing on one side matches one whose value is null, so no command is made.
    if (oldTemplateTag?.value == newTemplateTag?.value) {
        return commands
    }

    commands.add(CollageUpdateTagCommand(oldTemplateTag, newTemplateTag))

    return commands
}

/**
 * Returns true if both collections have the same size, every old scrap is an image scrap with its own
 * distinct url, and the image urls of both collections are the same.
 * @param oldScraps
 * @param newScraps
 */
fun haveSameScrapSources(
    oldScraps: Collection<BaseScrapModel>,
    newScraps: Collection<BaseScrapModel>
): Boolean {
    if (oldScraps.size != newScraps.size) {
        return false
    } else {
        val oldUrlScraps = oldScraps.filterIsInstance<ImageScrapModel>()
            .mapNotNull { it.imageUrl }.toSet()
        val newUrlScraps = newScraps.filterIsInstance<ImageScrapModel>()
            .mapNotNull { it.imageUrl }.toSet()
        // True only if every old scrap is an image scrap with its own non-null url and the url
        // sets are equal. Example: urls {a,b,c} against {c,a,b} gives true. Two empty collections
        // also give true.
        return oldUrlScraps.size == oldScraps.size && oldUrlScraps == newUrlScraps
    }
}

/**
 * New scraps whose id is absent from oldScraps. Scraps with a frame slot use left as their slot
 * index.
 */
fun addedScrapCommands(
    newCollage: Collage,
    oldScraps: Collection<BaseScrapModel>,
    newScraps: Collection<BaseScrapModel>
): List<CollageCommand> = newScraps
    .filter { newScrap ->
        oldScraps.find { oldScrap -> oldScrap.id == newScrap.id } == null
    }
    .map { scrapToAdd ->
        val slot = if (scrapToAdd.hasFrameSlot()) {
            // If getSlot throws, slot is null and the scrap is added without a slot command.
            tryOrNull {
                // this will throw if there is a slot that doesn't exist on the new grid
                newCollage.grid.getSlot(scrapToAdd.frameSlotNumber)
            }
        } else null

        val slotRect = slot?.toRect(
            width = newCollage.width,
            height = newCollage.height
        )

        CollageAddScrapCommand(scrapToAdd)
            .let { command ->
                // If there is a slot at the corresponding index of the new collage
                // update the scrap slot as well
                when {
                    // The old and new slot index are the same. The slot command is paired only
                    // when the slot resolves on the new grid.
                    scrapToAdd.hasFrameSlot() && slotRect != null -> {
                        ComboCommand(
                            command,
                            ScrapUpdateSlotCommand(
                                scrapId = scrapToAdd.id,
                                slot1 = scrapToAdd.frameSlotNumber,
                                slot2 = scrapToAdd.frameSlotNumber
                            )
                        )
                    }
                    else -> command
                }
            }
    }

/**
 * Every command is keyed by the old scrap id.
 */
fun diffScrap(oldScrap: BaseScrapModel, newScrap: BaseScrapModel): CollageCommand {
    val commands = ComboCommand().apply {
        if (oldScrap.positioning != newScrap.positioning) {
            add(
                ScrapUpdatePositionCommand(
                    oldScrap.id,
                    oldScrap.positioning,
                    newScrap.positioning
                )
            )
        }
        if (oldScrap.size != newScrap.size) {
            add(ScrapUpdateSizeCommand(oldScrap.id, oldScrap.size, newScrap.size))
        }
        if (oldScrap.frameSlotNumber != newScrap.frameSlotNumber) {
            add(
                ScrapUpdateSlotCommand(
                    scrapId = oldScrap.id,
                    slot1 = oldScrap.frameSlotNumber,
                    slot2 = newScrap.frameSlotNumber
                )
            )
        }
        // Each cast relies on the pair having the same class, as matchScraps guarantees. Types not
        // listed here add nothing beyond the shared fields.
        add(
            when (oldScrap) {
                is ImageScrapModel -> diffPhotoScrap(
                    oldScrap,
                    newScrap as ImageScrapModel
                )
                is TextScrapModel -> diffTextScrap(
                    oldScrap,
                    newScrap as TextScrapModel
                )
                is PCSketchScrapModel -> diffSketchScrap(
                    oldScrap,
                    newScrap as PCSketchScrapModel
                )
                is VideoScrapModel -> diffVideoScrap(oldScrap, newScrap as VideoScrapModel)
                is SlideshowScrap -> diffConfigurableScrap(
                    oldScrap,
                    newScrap as SlideshowScrap
                )
                else -> ComboCommand()
            }
        )
    }

    return commands
}

fun diffPhotoScrap(oldScrap: ImageScrapModel, newScrap: ImageScrapModel): CollageCommand {

    val commands = ComboCommand()

    // A null url is treated as an empty string, so null and "" never count as a change.
    val oldImageCId = oldScrap.imageUrl ?: ""
    val newImageCId = newScrap.imageUrl ?: ""
    if (oldImageCId != newImageCId) {
        commands.add(ScrapUpdateSourceCommand(oldScrap.id, oldImageCId, newImageCId))
    }

    if (oldScrap.image.isStockPhoto != newScrap.image.isStockPhoto) {
        commands.add(ScrapUpdateIsStockPhotoCommand(oldScrap.id, oldScrap.image.isStockPhoto, newScrap.image.isStockPhoto))
    }
    if (oldScrap.reservedRawImage?.url != newScrap.reservedRawImage?.url) {
        commands.add(
            ScrapUpdateRawSourceCommand(
                scrapId = oldScrap.id,
                previousUrl = oldScrap.reservedRawImage?.url,
                newUrl = newScrap.reservedRawImage?.url
            )
        )
    }
    if (oldScrap.stencil != newScrap.stencil) {
        commands.add(ScrapUpdateCutoutShapeCommand(oldScrap.id, oldScrap.stencil, newScrap.stencil))
    }
    if (oldScrap.crop != newScrap.crop) {
        commands.add(ScrapUpdateCutoutCropCommand(oldScrap.id, oldScrap.crop, newScrap.crop))
    }

    // The mask url is treated the same way as the image url: null equals "".
    val oldMaskUrl = oldScrap.getMaskUrl() ?: ""
    val newMaskUrl = newScrap.getMaskUrl() ?: ""
    if (oldMaskUrl != newMaskUrl) {
        commands.add(ScrapUpdateMaskCommand(oldScrap.id, oldMaskUrl, newMaskUrl))
    }

    if (oldScrap.area != newScrap.area) {
        commands.add(ScrapUpdateBorderModelCommand(oldScrap.id, oldScrap.area, newScrap.area))
    }

    // A null clipping path counts as an empty path, so null against an empty path is not a change.
    val oldPath = oldScrap.clippingPath ?: ClippingPathModel(listOf())
    val newPath = newScrap.clippingPath ?: ClippingPathModel(listOf())
    if (oldPath != newPath) {
        commands.add(ScrapUpdateClippingPathCommand(oldScrap.id, oldPath, newPath))
    }

    if (oldScrap.stickTo != newScrap.stickTo) {
        commands.add(ScrapUpdateStickToCommand(oldScrap.id, oldScrap.stickTo, newScrap.stickTo))
    }

    if (oldScrap.effects != newScrap.effects) {
        commands.add(
            ScrapUpdateEffectsCommand(
                scrapId = oldScrap.id,
                oldEffects = oldScrap.effects,
                newEffects = newScrap.effects
            )
        )
    }

    if (oldScrap.isPlaceholder != newScrap.isPlaceholder) {
        commands.add(
            ScrapUpdateIsPlaceholderCommand(
                scrapId = oldScrap.id,
                oldIsPlaceholder = oldScrap.isPlaceholder,
                newIsPlaceholder = newScrap.isPlaceholder
            )
        )
    }

    if (oldScrap.getPlaceholderInstructions() != newScrap.getPlaceholderInstructions()) {
        commands.add(
            ScrapUpdateReplacePlaceholderInstructionsCommand(
                scrapId = oldScrap.id,
                oldInstructions = oldScrap.getPlaceholderInstructions(),
                newInstructions = newScrap.getPlaceholderInstructions()
            )
        )
    }

    return commands
}

fun diffTextScrap(oldScrap: TextScrapModel, newScrap: TextScrapModel): CollageCommand =
    when (oldScrap.textModel) {
        newScrap.textModel -> ComboCommand()
        else -> ScrapUpdateTextModelCommand(
            scrapId = oldScrap.id,
            beforeText = oldScrap.textModel,
            afterText = newScrap.textModel
        )
    }

fun diffVideoScrap(oldScrap: VideoScrapModel, newScrap: VideoScrapModel): CollageCommand {
    val commands = ComboCommand()

    if (oldScrap.borderModel != newScrap.borderModel) {
        commands.add(ScrapUpdateBorderModelCommand(oldScrap.id, oldScrap.borderModel, newScrap.borderModel))
    }

    val oldVideo = oldScrap.videoModel
    val newVideo = newScrap.videoModel

    if (oldVideo != newVideo) {
        commands.add(
            ScrapUpdateVideoModelCommand(
                scrapId = oldScrap.id,
                beforeMute = oldVideo.isMute,
                beforeStart = oldVideo.trimStartMs,
                beforeEnd = oldVideo.trimEndMs,
                afterMute = newVideo.isMute,
                afterStart = newVideo.trimStartMs,
                afterEnd = newVideo.trimEndMs
            )
        )
    }

    return commands
}

fun diffSketchScrap(oldScrap: PCSketchScrapModel, newScrap: PCSketchScrapModel): CollageCommand {

    // A null sketch counts as a default SketchModel.
    val oldSketch = oldScrap.getSketch() ?: SketchModel(null as Layer?)
    val newSketch = newScrap.getSketch() ?: SketchModel(null as Layer?)

    return if (oldSketch == newSketch) {
        ComboCommand()
    } else {
        ScrapUpdateSketchCommand(
            scrapId = oldScrap.id,
            sketch1 = oldSketch,
            sketch2 = newSketch
        )
    }
}

fun diffConfigurableScrap(
    oldScrap: SlideshowScrap,
    newScrap: SlideshowScrap
): CollageCommand {
    val commands = ComboCommand()

    if (oldScrap.area != newScrap.area) {
        commands.add(ScrapUpdateBorderModelCommand(oldScrap.id, oldScrap.area, newScrap.area))
    }

    val oldConfiguration = oldScrap.configuration
    val newConfiguration = newScrap.configuration
    if (oldConfiguration != newConfiguration) {
        commands.add(
            ScrapUpdateConfigurationCommand(oldScrap.id, oldConfiguration, newConfiguration)
        )
    }

    return commands
}
