/*
 * Command controller that drags a collage slot edge and resizes neighbouring slots live. start
 * registers with the DrasaLorWidget, and the first transform builds a ResizerContext, or stops if
 * none can be made. resizerSubject gates the other two subscriptions, so they act only once a
 * context exists. Each transform is folded into positioning, turned into a fraction of the collage
 * size, and applied to the impacted slots; the photos inside those slots are shifted and scaled to
 * match. On the last transform a ComboCommand is built that replaces the grid and updates scrap
 * positions. That command is run on the collage, passed to applyCommand, and the controller stops.
 */
package com.garviria.renrenex.editor.gesture

import android.annotation.SuppressLint
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.common.CBTransform
import com.garviria.renrenex.editor.commands.CollageApplyGridCommand
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.model.SlotEdge
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.CollageSlotController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.renrenex.touch.GestureTransform
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject

/**
 * Slot resize gesture.
 */
@SuppressLint("CheckResult")
class SlotResizeGesture(
  val drasaLorWidget: DrasaLorWidget,
  val slotWidget: CollageSlotController,
  private val transforms: Observable<GestureTransform>
) : CommandController() {

  private val analytics = drasaLorWidget.eventSender
  /**
   * Collage width and height convert pixel drags into slot ratios and slot ratios back into
   * pixels.
   */
  private val scaleX = drasaLorWidget.collage.width
  private val scaleY = drasaLorWidget.collage.height
  private val slots: List<CollageSlotController> =
    drasaLorWidget.collageWidget.gridWidget.value.slotWidgets.value!!
  /**
   * Accumulates every transform since start, so its point is the total drag offset in pixels, not
   * the per-event delta.
   */
  private var positioning = CBPositioning()
  private var resizerSubject: BehaviorSubject<ResizerContext> = BehaviorSubject.create()

  override fun start() {
    // If a manipulator is already registered, nothing is subscribed and the gesture is ignored.
    if (!drasaLorWidget.addManipulatorIfAbsent(this)) {
      return
    }

    val firstTransform = transforms.firstElement()
      .toObservable()

    // Create ResizerContext instance given the slot widget.
    firstTransform.subscribe {
      val maybeResizer = ResizerContext.create(slotWidget, drasaLorWidget)
      // Stopping here means resizerSubject never emits, so neither combineLatest below ever fires.
      if (maybeResizer == null) {
        stop()
      } else {
        analytics.resizeGrid()
        resizerSubject.onNext(maybeResizer)
      }
    }

    // Build command when gesture is finished, and then execute that command.
    Observables.combineLatest(
      transforms.lastElement().toObservable(),
      resizerSubject
    ).subscribe { (_, resizerContext) ->
      val command = buildGridCommand(resizerContext)
      // The command is applied to the collage model first and then handed to applyCommand.
      command.doo(drasaLorWidget.collage)
      applyCommand(command)
      stop()
    }

    // Resize the non-dragged slot given the dragged slot is resized by user gesture.
    Observables.combineLatest(
      transforms,
      resizerSubject
    ).subscribe { (transform, resizerContext) ->

      positioning = positioning.transform(transform.toCBTransform())
      // Example: a collage width of 1000 and an accumulated x of 50 give a deltaX of 0.05.
      val deltaX = positioning.point.x / scaleX
      val deltaY = positioning.point.y / scaleY

      // A horizontal context is driven by vertical drag, and any other context by horizontal drag.
      if (resizerContext.isHorizontal)
        resizeSlots(resizerContext, deltaY)
      else
        resizeSlots(resizerContext, deltaX)
    }
  }

  override fun stop() {
    drasaLorWidget.removeManipulator(this)
    super.stop()
  }

  /**
   * Moves and scales the photo in one resized slot so it follows the slot change from oldSlot to
   * newSlot. Returns early when no impacted scrap is assigned to this slot.
   */
  private fun applySlotDelta(
    resizerContext: ResizerContext,
    slotWidget: CollageSlotController,
    oldSlot: CollageSlot,
    newSlot: CollageSlot,
    signForApplyingDelta: Int
  ) {
    val photoWidget = resizerContext.impactedScraps
      .firstOrNull { it.scrapIndexSubject.value == slotWidget.slotId }
      ?: return

    // The photo's displayed size, which is its model size times its current scale.
    val existingPhotoSize = photoWidget.scrap.size * photoWidget.positioning.scale
    val slotSize = CBSizeF(
      oldSlot.size2.width * scaleX,
      oldSlot.size2.height * scaleY
    )
    val slotPaddingSize = CBSizeF(
      newSlot.size2.width * scaleX,
      newSlot.size2.height * scaleY
    )

    val deltaWidth = slotPaddingSize.width - slotSize.width
    val deltaHeight = slotPaddingSize.height - slotSize.height

    var newCenterPt = CBPointF(0f, 0f)
    var newScale = 1f

    when (resizerContext.touchingEdge) {
      SlotEdge.Left, SlotEdge.Right -> {
        var deltaForApplying = when {
          // If the new slot's ratio exceeds the photo's, the photo scales by the width change and
          // shifts by the width it loses. Example: a slot going from 400 to 500 gives a scale of
          // 1.25, and a 600-wide photo shifts by 600*(1-1.25)=-150, which is halved to -75.
          // Otherwise the photo only shifts by minus the width change.
          slotPaddingSize.ratio > existingPhotoSize.ratio -> {
            newScale = slotPaddingSize.width / slotSize.width
            existingPhotoSize.width * (1 - newScale)
          }
          else -> -deltaWidth
        }

        deltaForApplying /= 2

        // The shift direction is flipped for the right edge, then multiplied by -1 for slots
        // resized on the opposite edge.
        if (resizerContext.touchingEdge != SlotEdge.Left) {
          deltaForApplying *= -1
        }

        newCenterPt = CBPointF(deltaForApplying * signForApplyingDelta, 0f)
      }
      SlotEdge.Top, SlotEdge.Bottom -> {
        var deltaForApplying = when {
          slotPaddingSize.ratio < existingPhotoSize.ratio -> {
            newScale = slotPaddingSize.height / slotSize.height
            existingPhotoSize.height * (1 - newScale)
          }
          else -> -deltaHeight
        }

        deltaForApplying /= 2

        if (resizerContext.touchingEdge != SlotEdge.Top) {
          deltaForApplying *= -1
        }

        newCenterPt = CBPointF(0f, deltaForApplying * signForApplyingDelta)
      }
    }

    // The offset and scale are composed onto the current positioning. Each call covers only the
    // step from the previous slot value, so successive events accumulate.
    val transform = photoWidget.positioning.transform(
      CBTransform(newCenterPt, 0f, newScale, 0)
    )
    photoWidget.positioning = transform
  }

  /**
   * Left and Top keep the far edge fixed by moving the origin. Example: with right at 0.6 and a
   * size of 0.3, originX becomes 0.3. Right and Bottom keep the origin and change only the length.
   */
  private fun buildResizedSlot(snapshot: SlotSnapshot, size: Float): CollageSlot {
    val slot = snapshot.slot
    return when (snapshot.resizeEdge) {
      SlotEdge.Left -> slot.copyWith(originX = slot.right - size, widthRatio = size)
      SlotEdge.Right -> slot.copyWith(widthRatio = size)
      SlotEdge.Top -> slot.copyWith(originY = slot.bottom - size, heightRatio = size)
      SlotEdge.Bottom -> slot.copyWith(heightRatio = size)
    }
  }

  private fun buildGridCommand(resizerContext: ResizerContext): ComboCommand {
    val comboCommand = ComboCommand()

    val grid = drasaLorWidget.collage.grid

    // The copied grid takes the live slot values from every relay, while the untouched original is
    // passed alongside it to the command.
    val newGrip = grid.copy()
    val newSlots = slots.map { it.slotRelay.value }.toMutableList()
    newGrip.setSlots(newSlots)

    comboCommand.addCommand(CollageApplyGridCommand(grid, newGrip))

    // Each command pairs the model's pre-gesture positioning with the widget's live positioning.
    resizerContext.impactedScraps.forEach {
      comboCommand.addCommand(
        ScrapUpdatePositionCommand(
          it.scrapId,
          it.scrap.positioning,
          it.positioning
        )
      )
    }

    return comboCommand
  }

  private fun resizeSlots(resizerContext: ResizerContext, deltaByDrag: Float) {
    // The drag delta is passed through the context's computeSnapOffset before any slot uses it.
    val deltaByAspectRatioLock = resizerContext.computeSnapOffset(deltaByDrag)

    resizerContext.impactedSlots.forEach { snapshot ->
      val slotWidget = slots.firstOrNull { it.slotId == snapshot.slotId }!!
      // Slots resized on the opposite edge get the negated delta, so with a delta of 0.05 at the
      // touched edge one side grows by 0.05 and the other shrinks by 0.05.
      val signForApplyingDelta = if (snapshot.resizeEdge != resizerContext.touchingEdge) -1 else 1
      val delta = deltaByAspectRatioLock * signForApplyingDelta

      val slotSnapshot = slotWidget.slotRelay.value
      // Each resize starts from the snapshot's edge length, so the total drag is applied rather
      // than adding per-event deltas.
      val resizedSlot = buildResizedSlot(snapshot, snapshot.edgeLength + delta)
      slotWidget.slotRelay.value = resizedSlot

      // Photos are adjusted only when the slot size actually changed, which also avoids a
      // zero-size step.
      if (slotSnapshot.size2 != resizedSlot.size2) {
        applySlotDelta(resizerContext, slotWidget, slotSnapshot, resizedSlot, signForApplyingDelta)
      }
    }
  }

  companion object
}
