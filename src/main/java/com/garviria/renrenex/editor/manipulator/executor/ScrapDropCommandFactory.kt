/*
 * Builds collage commands for placing a scrap into a collage slot; neither function applies the
 * commands it returns. createSlotPositionCommand re-expresses a scrap's current positioning
 * relative to the slot's padded bounds and returns a single position update. createSlotDropCommand
 * puts a slot reassignment and a position change into one ComboCommand. It picks the target
 * positioning from a cached focus rect, a face rect or a default fit, and starts the move
 * animation right away as a side effect.
 */
package com.garviria.renrenex.editor.manipulator.executor

import animation.ScrapMoveToAnimation
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSlotCommand
import com.garviria.renrenex.editor.gesture.ScrapUpdateCommandFactory
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.AbstractScrapWidget
import com.garviria.renrenex.editor.widget.CollageSlotController
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.model.collage.RotationalRectF
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import app.anchor.ScrapPlacer

/**
 * Creates the command that moves the scrap by its positioning relative to the slot's padded bounds.
 */
fun createSlotPositionCommand(scrapWidget: ScrapWidget, slotWidget: CollageSlotController): ScrapUpdatePositionCommand {
  val scrapRROF =
    RotationalRectF.fromPositioning(
      scrapWidget.positioning,
      scrapWidget.size
    )
  val slotRectRelay = slotWidget.paddedBounds
  val slotRROF = RotationalRectF.fromRect(slotRectRelay, 0f)
  // The slot is treated as unrotated; the scrap's offset in the slot's frame is added to its point
  // and the relative scale is multiplied into its current scale.
  val localRROF = scrapRROF.positioningRelativeTo(slotRROF)
  return ScrapUpdatePositionCommand(
    scrapWidget.scrapId,
    scrapWidget.positioning,
    scrapWidget.positioning
      .copy(point = scrapWidget.positioning.point + localRROF.point,
        scale = scrapWidget.positioning.scale * localRROF.scale))
}

/**
 * When a scrap (sticker) is dropped into a collage-slot, this creates the command needed to update that scrap to the
 * aspect, orientation, and size of the slot it's been dropped into.
 */
fun createSlotDropCommand(
  scrapWidget: ScrapWidget,
  startModel: BaseScrapModel,
  slotWidget: CollageSlotController,
  isDropByUser: Boolean
): CollageCommand {

  val updatePositioningAndSlot = ComboCommand()

  // Only AbstractScrapWidget can supply a cached rect and only ImageScrapWidget a face rect; any
  // other widget leaves both null and gets the default fit.
  val abstractScrapWidget = scrapWidget as? AbstractScrapWidget
  val cachedCBRect = abstractScrapWidget?.cachedRect
  val imageWidget = scrapWidget as? ImageScrapWidget
  val faceCBRect = imageWidget?.getFaceRect()

  val isSVG = slotWidget.slotRelay.getValueOrNull()?.hasSvgPathValue() ?: false
  val startPositioning = startModel.positioning.copy()

  // The first available source decides: a cached rect beats a face rect, which beats the plain
  // computed fit.
  val endPositioning = when {
    cachedCBRect != null -> ScrapUpdateCommandFactory.createFocusPositioning(scrapWidget, slotWidget, cachedCBRect)
    faceCBRect != null -> {
      // The face rect is scaled by the scrap size before it is passed to the placer.
      val faceRect = faceCBRect.scale(scrapWidget.scrap.size)
      ScrapPlacer.positionModelInSlot(startModel, slotWidget.paddedBounds, isSVG, faceRect)
    }
    else -> ScrapPlacer.computeModelPositioning(startModel, slotWidget.paddedBounds, isSVG, null)
  }

  // update slot and position
  updatePositioningAndSlot.addAll(
    ScrapUpdateSlotCommand(scrapWidget.scrapId, startModel.frameSlotNumber, slotWidget.slotId),
    ScrapUpdatePositionCommand(scrapWidget.scrapId, startPositioning, endPositioning)
  )

  // The animation starts now, independently of when the caller applies the returned command.
  val animationSubject = scrapWidget.animationStateSubject
  animationSubject.value = ScrapMoveToAnimation(fromPosition = startPositioning, toPosition = endPositioning)

  // ROF
  if (isDropByUser && cachedCBRect == null && faceCBRect == null) {
    // The ROF update is added only for a user drop into a slot other than the one the scrap
    // started in, and only when neither a cached nor a face rect chose the positioning; a null
    // result from createSlotRofCommand adds nothing.
    if (startModel.frameSlotNumber != slotWidget.slotId) { // different than orig slotId
      val updateROF = ScrapUpdateCommandFactory.createSlotRofCommand(slotWidget, scrapWidget, endPositioning)
      if (updateROF != null) {
        updatePositioningAndSlot.add(updateROF)
      }
    }
  }
  return updatePositioningAndSlot
}
