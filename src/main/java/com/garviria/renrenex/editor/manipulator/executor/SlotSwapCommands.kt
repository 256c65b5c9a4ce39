package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSlotCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageSlotController
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.SlideshowScrapWidget
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import app.anchor.ScrapPlacer
import animation.ScrapFadeInAnimation
import animation.ScrapMoveToAnimation

/**
 * The dragged scrap is always dropped into toSlotWidget. The branches differ only in where the
 * overlapped scrap goes.
 */
fun buildSlotSwapCommand(
  drasaLorWidget: DrasaLorWidget,
  scrapWidget: ScrapWidget, //the widget that's being dragged
  startModel: BaseScrapModel, //the state that we need to go back
  fromSlotWidget: CollageSlotController?,  //current slot
  toSlotWidget: CollageSlotController, //destination slot
  overlappedWidget: ScrapWidget //the widget to be replaced
): CollageCommand {
  // A null fromSlotWidget means the dragged scrap was not in a slot. Passing the same slot twice
  // throws.
  if (fromSlotWidget != null && fromSlotWidget == toSlotWidget) {
    throw IllegalArgumentException("the slot widgets shouldn't be the same")
  }

  val emptySlot = drasaLorWidget.collageProvider.emptySlot
  val collage = drasaLorWidget.collage

  // The cases are tried in order: the dragged scrap's old slot, then an empty slot, then off the
  // page.
  val retCommand = when {

    fromSlotWidget != null -> {
      // if fromSlotWidget exists, means we can still move the old scrap back to old slot.
      val commandMoveOverlap = createSlotDropCommand(
        overlappedWidget,
        overlappedWidget.scrap,
        fromSlotWidget,
        false
      )

      // The overlapped scrap moves first, then the dragged one takes the destination.
      ComboCommand(commandMoveOverlap, createSlotDropCommand(
        scrapWidget,
        startModel,
        toSlotWidget,
        true
      ))
    }

    emptySlot != null -> {
      // if there are empty slots, we move them to those slots.
      val commandMoveOverlap = createSlotDropCommand(
        overlappedWidget,
        overlappedWidget.scrap,
        emptySlot,
        false
      )

      ComboCommand(commandMoveOverlap, createSlotDropCommand(
        scrapWidget,
        startModel,
        toSlotWidget,
        true
      ))
    }

    else -> {
      //  otherwise, move it to shadow slot, then drop the overlapped out of the page
      val backToShadowCommand = createSlotDropCommand(
        scrapWidget,
        startModel,
        toSlotWidget,
        true
      )
      val setShadowSlotCommand =
        ScrapUpdateSlotCommand(overlappedWidget.scrapId, toSlotWidget.slotId, -1)

      // The same from/to pair drives both the animation and the position command.
      val (from, to) = ScrapPlacer.spawnPositionPair(overlappedWidget.scrap, collage.width, collage.height)
      val fromOut = ScrapUpdatePositionCommand(overlappedWidget.scrapId, from, to)

      //  putting simple animations here before it's edited.
      when (overlappedWidget) {
        is SlideshowScrapWidget -> overlappedWidget.animationStateSubject.setValue(
          ScrapFadeInAnimation(position = to)
        )
        else -> overlappedWidget.animationStateSubject.setValue(
          ScrapMoveToAnimation(fromPosition = from, toPosition = to)
        )
      }
      fromOut.doo(collage)
      ComboCommand(backToShadowCommand, setShadowSlotCommand, fromOut)
    }
  }

  // Every branch's combo is applied here, so callers receive an already-applied command.
  retCommand.doo(collage)
  return retCommand
}
