package com.garviria.renrenex.editor.util

import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateMuteCommand
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSlotCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import app.anchor.ScrapPlacer

fun Collage.buildPutScrapsOnCanvasCommand(scrapsPutOnCanvas: List<BaseScrapModel>): CollageCommand {
  // Item also added to Canvas(not consider item added to SLOT as "Put On Canvas")
  // Item Positioning Update
  // - frameSlotNumber = -1
  // - z = MaxZ + 1 + index
  var z = 0

  return with(ComboCommand()) {
    // New z values start above maxPageIndex and follow the scraps' previous z order, so their
    // relative stacking is kept.
    val baseZ = this@buildPutScrapsOnCanvasCommand.maxPageIndex
    scrapsPutOnCanvas.sortedBy { it.z }.forEach { scrap: BaseScrapModel ->
      scrap.frameSlotNumber = -1
      scrap.positioning = scrap.positioning.copy(z = baseZ + 1 + z++)
      this.add(CollageAddScrapCommand(scrap))
    }
    // Passing true always takes the spread layout here, never the grid.
    val command = buildRepositionCommand(this@buildPutScrapsOnCanvasCommand, scrapsPutOnCanvas, true)
    return@with this.also { this.add(command) }
  }
}

/**
 * Returns an empty combo for no scraps. Otherwise it adds mute commands first, then slot
 * placements, then canvas placements.
 */
fun Collage.buildAddScrapsCommand(newScraps: List<BaseScrapModel>, roiMap : Map<String, ImageRoiMetadata>): CollageCommand {
  val command = ComboCommand()

  if (newScraps.isEmpty()) return command

  // A video video should be muted in a collage with other sound tracks.
  // This list contains scraps to be muted if there're any.
  // It doesn't matter if there are many video scraps with their sound tracks already muted.
  // It's good enough to check if scraps to be added contain non-muted video and non-muted video also exists in the collage.
  val vidToBeAdded = newScraps.filterIsInstance<VideoScrapModel>()
  val videoMuteCommand = buildVideoMuteCommand(this, vidToBeAdded)
  if (videoMuteCommand != null) {
    command.add(videoMuteCommand)
  }

  // To notice that scraps stick to slot need to be added first.

  // Here's a reference to hold scraps stick to slot for further processing
  val scrapQueueAddedToSlot : MutableList<BaseScrapModel> = mutableListOf()
  val scrapQueueAddedToCanvas : MutableList<BaseScrapModel> = mutableListOf()

  newScraps.forEach { refScrap : BaseScrapModel ->
    refScrap.apply {
      // Only removable scraps are offered to slot assignment; all others go straight onto the
      // canvas.
      if (this.isRemovable) {
        scrapQueueAddedToSlot.add(this)
      }
      else {
        scrapQueueAddedToCanvas.add(this)
      }
    }
  }

  val scrapStickToSlot = scrapQueueAddedToSlot
  val fillingSlot = this.grid

  // Only consider scraps presented in collage to get free slots
  val takenSlots = this.scraps.map { it.frameSlotNumber }.toSet()
  val photoSlotMap = SlotAssigner.assignSlots(scrapStickToSlot, fillingSlot, takenSlots)

  // Erase scraps marked to FILL SLOT from other list
  val itemFillIntoSlot = scrapStickToSlot.filter { it : BaseScrapModel ->
      val targetSlot = photoSlotMap[it] ?: -1
      targetSlot != -1
    }

  // New Scraps Put On Canvas -> Let Slot Assignment Manage
  val itemPutOnCanvas = scrapQueueAddedToSlot.filter { it : BaseScrapModel ->
      val targetSlot = photoSlotMap[it] ?: -1
      // Slot candidates that got no slot are placed on the canvas, ahead of the non-removable
      // scraps.
      targetSlot == -1
    }.plus(scrapQueueAddedToCanvas)

  // First, deal with scraps fill into slot
  command.add(buildSlotAssignmentCommand(itemFillIntoSlot, photoSlotMap, roiMap))

  // Next, deal with scraps to be directly put ON CANVAS
  val addScrapCommand = buildPutScrapsOnCanvasCommand(itemPutOnCanvas)
  command.add(addScrapCommand)
  return command
}

/**
 * Creates a combo command of mute commands of the videos to be added, where
 * the first unmuted video keeps its sound track if [collage] has no unmuted video.
 *
 * @param collage the collage with existing videos
 * @param scrapsToBeAdded the videos to be added
 * @return
 * - returns [ComboCommand] of commands to mute the videos of [scrapsToBeAdded]
 * - returns null when no video needs to be muted
 */
private fun buildVideoMuteCommand(collage: Collage, scrapsToBeAdded : List<VideoScrapModel>): CollageCommand? {
  // An existing unmuted video in the collage mutes every unmuted new one. Otherwise the first
  // unmuted new video keeps its sound and later ones are muted. For example, with no sound in the
  // collage, adding unmuted A and B mutes only B.
  if (scrapsToBeAdded.isEmpty()) return null

  var hasPotentiallyDuplicatedAudio = collage.videoScraps.any {
    // In the chain of how videos are added, we can just take the mute status of the video scraps
    // instead of videos in services to check the datas are in the right state.
    it.videoModel.isMute == false
  }

  val muteCommand = ComboCommand()
  for( videoScrap in scrapsToBeAdded) {
    if (videoScrap.videoModel.isMute == false) {
      if (hasPotentiallyDuplicatedAudio) {
        muteCommand.add(
          ScrapUpdateMuteCommand(videoScrap.id, true)
        )
      }
      else {
        hasPotentiallyDuplicatedAudio = true
      }
    }
  }

  return if (!muteCommand.isEmpty) muteCommand else null
}

fun Collage.buildSlotAssignmentCommand(scrapsToPutIntoSlot: List<BaseScrapModel>, photoSlotMap : Map<BaseScrapModel, Int>, roiMap : Map<String, ImageRoiMetadata>) : CollageCommand{
  val command = ComboCommand()
  for (scrap in scrapsToPutIntoSlot) {

    command.add(CollageAddScrapCommand(scrap))

    val targetSlot = photoSlotMap[scrap] ?: -1

    val slot = this.grid.getSlot(targetSlot)

    // The old slot number is read before any command runs, so it is the scrap's slot prior to this
    // assignment.
    command.add(
      ScrapUpdateSlotCommand(
        scrapId = scrap.id,
        slot1 = scrap.frameSlotNumber,
        slot2 = targetSlot
      )
    )

    // Without ROI metadata for the scrap, roiRect is null and placement ignores it.
    val roiRect = roiMap.get(scrap.id)?.getScaledUnionRect(scrap.size)

    val newPositioning = ScrapPlacer.computeModelPositioning(
        model = scrap,
        slotBounds = slot.toBorderedRect(this.width, this.height, 0f),
        isSvgSlot = slot.hasSvgPathValue(),
        roi = roiRect
    )
    command.add(
      ScrapUpdatePositionCommand(
        scrapId = scrap.id,
        fromPosition = scrap.positioning,
        toPosition = newPositioning,
      )
    )
  }

  return command
}

/**
 *
 * 1. Using [PhotoSpreadLayout], generate FIT IN or SPREAD Layout then update each scrap's positioning
 * 2. Do Not Actually Change each scrap's center here, Only Collecting Commands for later.
 *
 */
private fun buildRepositionCommand(collage: Collage, scraps : List<BaseScrapModel>, hasOtherScrap: Boolean) : CollageCommand {
  // Used as the bound for any scrap beyond the number of layout rects.
  val collageBound = CBRectF(0f, 0f, collage.width.toFloat(), collage.height.toFloat())
  val photoSizes = scraps.map { it.size }
  val photoBounds = if (!hasOtherScrap) {
                      PhotoSpreadLayout.layoutPhotos(photoSizes, collage.bounds)
                    } else {
                      PhotoSpreadLayout.spreadPhotos(photoSizes, collage.bounds, null)
                    }

  var index = 0
  return ComboCommand().apply {
    scraps.forEach { scrap : BaseScrapModel ->
      val scale = ScrapPlacer.fitScale(collage.width, collage.height, scrap.width, scrap.height)
      val bound = photoBounds.getOrNull(index++) ?: collageBound
      this.add(
        ScrapUpdatePositionCommand(
          scrapId = scrap.id,
          fromPosition = scrap.positioning,
          toPosition = scrap.positioning.copy(point = CBPointF(bound.centerX(), bound.centerY()), scale = scale)
        )
      )
    }
  }
}
