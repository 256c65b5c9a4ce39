/*
 * Builds the collage command used when the grid changes from prevGridModel to gridModel, with
 * createGridChangeCommand as the only public entry point. An empty grid is applied and the loose
 * scraps are packed across the collage. A free layout clears slots, gives each scrap the slot with
 * the closest aspect ratio and spreads the rest. Any other grid clears slots and drops widgets
 * into slots in list order. Several builders call doo while they build, and the placement builder
 * emits move animations at build time, so building the command already has side effects.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import app.anchor.ScrapPlacer
import animation.ScrapMoveToAnimation
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.commands.CollageApplyGridCommand
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSlotCommand
import com.garviria.renrenex.editor.manipulator.executor.createSlotDropCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.util.PhotoSpreadLayout
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import kotlin.math.abs

object LayoutCommands {

/**
 * Used for an empty grid: after the grid is applied, only scraps that are not frozen, not stuck to
 * another scrap, not text, sticker or doodle, and not image widgets that already have content are
 * packed.
 */
private fun buildGridWithScrapsCommand(
  drasaLorWidget: DrasaLorWidget,
  prevGridModel: CollageGridModel,
  gridModel: CollageGridModel
): CollageCommand = ComboCommand().apply {
  addCommand(CollageApplyGridCommand(prevGridModel, gridModel))
  addCommand(
    buildPackCommand(
      drasaLorWidget.collageProvider,
      drasaLorWidget.collageProvider.widgetList
        .filter { !it.scrap.isFrozen && !it.scrap.isStickingToAnyone }
        .filter { it.scrapType != ScrapType.TEXT && it.scrapType != ScrapType.STICKER && it.scrapType != ScrapType.DOODLE }
        .filter { !(it is ImageScrapWidget && it.hasContent) }
    )
  )
  doo(drasaLorWidget.collage)
}

private fun buildApplyGridCommand(
  drasaLorWidget: DrasaLorWidget,
  prevGridModel: CollageGridModel,
  gridModel: CollageGridModel
) = CollageApplyGridCommand(prevGridModel, gridModel).apply {
  doo(drasaLorWidget.collage)
}

/**
 * Assigns each scrap the index of the remaining slot whose aspect ratio is closest to its own,
 * or -1 once no slot is left.
 */
private fun computeSlotAssignments(
  slots: List<CollageSlot>,
  scraps: List<BaseScrapModel>
): List<Int> {
  val placingScraps = ScrapPlacer.copyScrapList(scraps)
  // Remaining slots are ordered by ascending width/height ratio, and findClosestSlot depends on
  // that order to stop scanning early.
  val remainingSlots = slots.toMutableList().apply {
    sortWith(::compareSlotAreas)
  }

  // Results line up with scraps by index and hold indices into the original slots list; each
  // chosen slot is removed so no two scraps share one, and with 2 slots and 3 scraps the third
  // scrap gets -1.
  return placingScraps.map { scrap ->
    val slot = findClosestSlot(
      scrapRatio = scrap.width.toFloat() / scrap.height.toFloat(),
      sortedSlots = remainingSlots
    )

    if (slot == null) {
      -1
    } else {
      val slotIndex = slots.indexOf(slot)
      remainingSlots.remove(slot)
      slotIndex
    }
  }
}

/**
 * Walks the sorted slots while the ratio difference shrinks or stays equal and stops at the first
 * larger one; with ratios 0.5, 1.0, 1.5 and a scrap ratio of 1.2 the differences are 0.7, 0.2,
 * 0.3, so the 1.0 slot is returned. An empty list gives null.
 */
private fun findClosestSlot(
  scrapRatio: Float,
  sortedSlots: List<CollageSlot>
): CollageSlot? {
  if (sortedSlots.isEmpty()) return null

  var closestSlotIndex = 0
  var smallestDiff = Float.MAX_VALUE

  for (slot in sortedSlots) {
    val diff = abs(slot.aspectRatio - scrapRatio)
    // Using <= sends ties to the later slot in the ordering.
    if (diff <= smallestDiff) {
      closestSlotIndex = sortedSlots.indexOf(slot)
      smallestDiff = diff
    } else {
      break
    }
  }

  return sortedSlots[closestSlotIndex]
}

/**
 * Orders slots by widthRatio/heightRatio ascending; the factors of 100 cancel, so a 2:1 slot sorts
 * after a 1:1 slot.
 */
private fun compareSlotAreas(a: CollageSlot, b: CollageSlot): Int {
  val aAspectRatio = a.widthRatio * 100 / (a.heightRatio * 100)
  val bAspectRatio = b.widthRatio * 100 / (b.heightRatio * 100)
  return when {
    aAspectRatio == bAspectRatio -> 0
    aAspectRatio > bAspectRatio -> 1
    else -> -1
  }
}

/**
 * placement must hold at least one rect per widget, matched by index; each widget is centred on
 * its rect with a new random tilt and a scale from ScrapPlacer.fitScale against the collage size,
 * and the rest of its positioning is kept.
 */
private fun buildPlacementCommand(
  collageWidget: CollageWidgetPresenter,
  scrapWidgets: List<ScrapWidget>,
  placement: List<CBRectF>
): CollageCommand = ComboCommand().apply {
  val collage = collageWidget.collage
  scrapWidgets.forEachIndexed { index, scrapWidget ->
    val rect = placement[index]
    val positioning = scrapWidget.scrap.positioning
    val tilt = ScrapPlacer.randomTilt()
    val scale = ScrapPlacer.fitScale(
      width = collage.width,
      height = collage.height,
      scrapWidth = scrapWidget.scrap.width,
      scrapHeight = scrapWidget.scrap.height
    )
    val newPositioning = positioning.copy(point = CBPointF(rect.centerX(), rect.centerY()), rotateInRadians = tilt, scale = scale)
    addCommand(ScrapUpdatePositionCommand(scrapWidget.scrapId, positioning, newPositioning))
    // A scrap that has a slot is moved out of it (slot -1), so it floats at its new position.
    if (scrapWidget.hasScrapIndex()) {
      addCommand(ScrapUpdateSlotCommand(scrapId = scrapWidget.scrapId, slot1 = scrapWidget.scrapIndexSubject.value, slot2 = -1))
    }
    // The animation is emitted as soon as this command is built, not when it is run.
    scrapWidget.animationStateSubject.emit(
      ScrapMoveToAnimation(
        fromPosition = positioning,
        toPosition = newPositioning
      )
    )
  }
}

/**
 * Used for grids that are neither empty nor free layouts, and only removable widgets take part.
 */
private fun buildSlotRestoreCommand(
  drasaLorWidget: DrasaLorWidget,
  gridModel: CollageGridModel
): CollageCommand = ComboCommand().apply {
  val scrapWidgets = drasaLorWidget.collageProvider.widgetList
    .filter { it.scrap.isRemovable }

  // First clears every current slot assignment, so the drops below start from an empty grid.
  scrapWidgets
    .filter { it.scrapIndexSubject.value != -1 }
    .forEach { scrapWidget ->
      addCommand(
        ScrapUpdateSlotCommand(
          scrapId = scrapWidget.scrapId,
          slot1 = scrapWidget.scrapIndexSubject.value,
          slot2 = -1
        )
      )
    }

  // Widget i then goes into slot i in list order; slots beyond the widget count stay empty, and
  // extra widgets get no slot.
  gridModel.slots.forEachIndexed { slotID, slot ->
    if (slotID >= scrapWidgets.size) return@forEachIndexed
    val scrapWidget = scrapWidgets[slotID]
    // Throws unless the grid's slot widget list is non-null and contains a widget with this slot
    // id.
    val slotWidget = drasaLorWidget.collageProvider.gridState.value.slotWidgets.value!!.first {
      it.slotId == slotID
    }
    val dropSlotCommand = createSlotDropCommand(
      scrapWidget = scrapWidget,
      startModel = scrapWidget.scrap,
      slotWidget = slotWidget,
      isDropByUser = false
    )
    addCommand(dropSlotCommand)
  }

  doo(drasaLorWidget.collage)
}

private fun buildRemoveScrapsCommand(
  collageWidget: CollageWidgetPresenter,
  gridModel: CollageGridModel
): CollageCommand = ComboCommand().apply {
  val scrapModels = collageWidget.collage.scraps
    .toMutableList()
    .apply {
      // Non-removable scraps are left alone; every other scrap that has a frame slot gets a clear
      // command, and doo runs on each clear command right away.
      val unRemovableScraps = filter { !it.isRemovable }
      removeAll(unRemovableScraps)

      filter { it.frameSlotNumber != -1 }
        .forEach { scrapModel ->
          addCommand(
            ScrapUpdateSlotCommand(
              scrapId = scrapModel.id,
              slot1 = scrapModel.frameSlotNumber,
              slot2 = -1
            ).apply { doo(collageWidget.collage) }
          )
        }
    }
  val slotAssignments = computeSlotAssignments(
    slots = gridModel.slots,
    scraps = scrapModels
  )

  val freeScrapWidgets = mutableListOf<ScrapWidget>().apply {
    scrapModels.forEachIndexed { index, scrapModel ->
      val slotIndex = slotAssignments[index]
      // findScrapById is called with the slot index; a drop happens only when the assignment is
      // not -1 and this lookup returns a value, and scraps without a matching widget are skipped.
      val slotController = collageWidget.findScrapById(slotIndex)
      val scrapWidget = collageWidget.widgetList.firstOrNull { it.scrapId == scrapModel.id }
      if (scrapWidget != null) {
        if (slotIndex != -1 && slotController != null) {
          val slotDropCommand = createSlotDropCommand(
            scrapWidget = scrapWidget,
            startModel = scrapWidget.scrap,
            slotWidget = slotController,
            isDropByUser = false
          )
          addCommand(slotDropCommand)
        } else {
          // Widgets without a usable slot are collected here and spread over the collage
          // afterwards.
          add(scrapWidget)
        }
      }
    }
  }

  addCommand(buildFitCommand(collageWidget = collageWidget, scrapWidgets = freeScrapWidgets))
  doo(collageWidget.collage)
}

private fun buildFitCommand(
  collageWidget: CollageWidgetPresenter,
  scrapWidgets: List<ScrapWidget>
): CollageCommand {
  // Widgets whose bounds are not yet known are sized as 100x100.
  val sizes = scrapWidgets.map { it.boundsRelay.value?.size ?: CBSizeF(100f, 100f) }
  return buildPlacementCommand(
    collageWidget = collageWidget,
    scrapWidgets = scrapWidgets,
    placement = PhotoSpreadLayout.spreadPhotos(sizes, collageWidget.collage.bounds, null)
  )
}

/**
 * Works like buildFitCommand but takes its rects from PhotoSpreadLayout.layoutPhotos instead of
 * spreadPhotos.
 */
private fun buildPackCommand(
  collageWidget: CollageWidgetPresenter,
  scrapWidgets: List<ScrapWidget>
): CollageCommand {
  val sizes = scrapWidgets.map { it.boundsRelay.value?.size ?: CBSizeF(100f, 100f) }
  return buildPlacementCommand(
    collageWidget = collageWidget,
    scrapWidgets = scrapWidgets,
    placement = PhotoSpreadLayout.layoutPhotos(sizes, collageWidget.collage.bounds)
  )
}

fun createGridChangeCommand(
  drasaLorWidget: DrasaLorWidget,
  prevGridModel: CollageGridModel,
  gridModel: CollageGridModel
): CollageCommand {
  // An empty grid gets the apply-and-pack command; otherwise the grid command and the slot
  // handling are combined, with the grid command first.
  return if (gridModel.isEmpty()) {
    buildGridWithScrapsCommand(
      drasaLorWidget = drasaLorWidget,
      prevGridModel = prevGridModel,
      gridModel = gridModel
    )
  } else {
    val applyGridCommand = buildApplyGridCommand(
      drasaLorWidget = drasaLorWidget,
      prevGridModel = prevGridModel,
      gridModel = gridModel
    )
    val subCommand: CollageCommand = if (gridModel.isFreeLayout()) {
      buildRemoveScrapsCommand(
        collageWidget = drasaLorWidget.collageProvider,
        gridModel = gridModel
      )
    } else {
      buildSlotRestoreCommand(
        drasaLorWidget = drasaLorWidget,
        gridModel = gridModel
      )
    }

    ComboCommand(applyGridCommand, subCommand)
  }
}
}
