/*
 * Drives the on-screen feedback while a scrap is dragged on the collage, and turns the finished
 * drag into a collage command. bindDragGesture subscribes several times to one touch stream.
 * Single-finger events highlight the slot under the finger, update sticker stick highlights and
 * open or close the trash can. A release clears the highlights, ends interaction and hides the
 * trash can, and the stream's last element asks for a delayed hide. resolveDragCommand reads the
 * touched targets at the drop to remove the scrap, re-parent a sticker, or move or swap a selected
 * scrap between slots. selectSlotWidget and updateStickState hold the highlight logic both paths
 * share.
 */
package com.garviria.renrenex.editor.gesture

import android.annotation.SuppressLint
import com.garviria.renrenex.editor.manipulator.executor.ManipulateSource
import com.garviria.renrenex.editor.manipulator.executor.createSlotDropCommand
import com.garviria.renrenex.editor.manipulator.executor.createRemoveScrapCommand
import com.garviria.renrenex.editor.manipulator.executor.buildSlotSwapCommand
import com.garviria.renrenex.editor.manipulator.executor.createStickerDropCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.widget.AutoHideable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageSlotController
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.GridSlotsWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetContract
import com.garviria.renrenex.editor.widget.Selectable
import com.garviria.renrenex.editor.widget.StickerWidget
import com.garviria.renrenex.editor.widget.TrashCanController
import com.garviria.renrenex.editor.widget.VisibilityState
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.CTouchTarget
import com.garviria.renrenex.touch.GestureTransform
import com.garviria.renrenex.touch.touchReleases
import io.reactivex.Observable

@SuppressLint("CheckResult")
internal fun bindDragGesture(
    drasaLorWidget: DrasaLorWidget,
    touchSequence: Observable<CTouchEvent>,
    draggingScrapWidget: ScrapWidget,
    stickToEnabled: Boolean
) {
    val collageWidget = drasaLorWidget.collageProvider
    // Multi-touch events are dropped, so in every subscriber below touches[0] is the only finger.
    val gesture = touchSequence.filter { it.touches.size == 1 }
    // Slot highlighting ends for good once the scrap is deselected or stops being interactive, for
    // example after the release handler clears isInteractive. takeWhile completes and does not
    // resume if the condition becomes true again.
    val take = gesture.takeWhile {
        draggingScrapWidget is Selectable && draggingScrapWidget.isSelected && draggingScrapWidget.isInteractive
    }
    take.subscribe { touchEvent ->
        touchEvent.touches[0].let { touch ->
            val hoveringSlot = touch.targets.find {
                it is CollageSlotController
            } as? CollageSlotController

            selectSlotWidget(
                collageWidget = collageWidget,
                // only highlight the slot while the touch point is inside the dragged scrap
                hoveringSlot?.takeIf {
                    draggingScrapWidget.containsPoint(touch.pointCopy.x, touch.pointCopy.y)
                }
            )
        }
    }
    // Only stickers look for a locked scrap drawn below them (lower z) to stick to. This
    // subscription has no takeWhile, so it keeps running for the whole single-finger gesture.
    if (draggingScrapWidget is StickerWidget) {
        gesture.subscribe { touchEvent ->
            val hoverWidget = (touchEvent.touches[0]).targets.firstOrNull {
                it is ScrapWidget && it is ScrapWidgetContract && it.isLocked() && it.scrap.z < draggingScrapWidget.scrap.z
            }
            updateStickState(collageWidget, draggingScrapWidget, hoverWidget, stickToEnabled)
        }
    }
    gesture.subscribe { touchEvent ->
        val trashState = if (touchEvent.touches[0].targets.contains(collageWidget.trashCanController))
            TrashCanController.TrashCanState.SHOW_OPEN
        else
            TrashCanController.TrashCanState.SHOW_CLOSED
        collageWidget.trashCanController.trashState.accept(trashState)
    }
    // release the widget
    touchSequence.touchReleases()
        .subscribe {
            selectSlotWidget(collageWidget, null)
            updateStickState(collageWidget, draggingScrapWidget, null, stickToEnabled)
            // isInteractive gates both the takeWhile above and the trash-can removal in
            // resolveDragCommand.
            draggingScrapWidget.isInteractive = false
            collageWidget.trashCanController.trashState.accept(TrashCanController.TrashCanState.HIDE)
        }

    // when the touch sequence ends
    touchSequence.lastElement()
        .toObservable()
        .subscribe {
            selectSlotWidget(collageWidget, null)
            // HIDE_LATER is sent only when the trash can is not already hidden, so an immediate
            // HIDE from the release is not turned into a delayed one.
            if (collageWidget.trashCanController.trashState.value != TrashCanController.TrashCanState.HIDE) collageWidget.trashCanController.trashState.accept(
                TrashCanController.TrashCanState.HIDE_LATER
            )
        }
}

/**
 * Returns null when the drop changes nothing. The remove and slot-drop commands are run with doo
 * on the collage before they are returned. The swap and sticker-drop commands are returned without
 * being run here.
 */
internal fun resolveDragCommand(
    drasaLorWidget: DrasaLorWidget,
    scrapWidget: ScrapWidget,
    startModel: BaseScrapModel,
    touchingWidgets: List<CTouchTarget>,
    transform: GestureTransform,
    stickToEnabled: Boolean
): CollageCommand? {
    // Check trash can overlapping
    if (touchingWidgets.size > 1 && touchingWidgets.any { it is TrashCanController }) {
        // The trash case needs more than one touched target, one of them the trash can. A scrap
        // that is no longer interactive falls through to the cases below.
        if (scrapWidget.isInteractive) {
            // The current positioning is copied before the model is reset to its start positioning
            // and slot. The remove command is then built from the pre-drag state while still
            // getting the drop position.
            val positioning = scrapWidget.positioning.copy()
            scrapWidget.scrap.positioning = startModel.positioning
            scrapWidget.scrap.frameSlotNumber = startModel.frameSlotNumber
            val command = createRemoveScrapCommand(drasaLorWidget, scrapWidget, positioning)
            command.doo(drasaLorWidget.collage)
            drasaLorWidget.eventSender.recycledScrap(ManipulateSource.DRAG.label)
            return command
        }
    }

    val isSelected = scrapWidget is Selectable && scrapWidget.isSelected

    if (scrapWidget is StickerWidget) {
        // A sticker's new parent is the first locked scrap under the finger that is drawn below
        // it.
        val hoveringWidget = touchingWidgets.firstOrNull {
            it is ScrapWidgetContract && it.isLocked() && it.toScrapWidget().scrap.z < scrapWidget.scrap.z
        } as? ScrapWidgetContract

        val oldParentId = scrapWidget.parentRef?.valueOrNull?.scrapId
        val newParentId = hoveringWidget?.scrapId

        // The same parent before and after, including no parent in both cases, means nothing
        // changed. When the sticker stays stuck and stick-to is on, both widgets flash
        // SHOW_AND_HIDE.
        if (newParentId == oldParentId) {
            if (oldParentId != null && stickToEnabled) {
                hoveringWidget?.state?.accept(VisibilityState.SHOW_AND_HIDE)
                scrapWidget.state.accept(VisibilityState.SHOW_AND_HIDE)
            }
            return null
        }

        if (stickToEnabled && hoveringWidget != null) {
            drasaLorWidget.pinSticker(hoveringWidget, scrapWidget, transform.event2.touches[0].pointCopy)
        }

        // A drop command with a null parent is built only when the sticker had a parent before.
        // Moving from no parent to a new one returns null here, and pinSticker does the pinning at
        // the finger point.
        return oldParentId?.let {
            createStickerDropCommand(drasaLorWidget, scrapWidget, null, startModel)
        }
    }

    if (isSelected) {
        var command: CollageCommand? = null

        val hoveringSlots = touchingWidgets.filterIsInstance<CollageSlotController>()
        val hoveringSlot = hoveringSlots.firstOrNull()

        val event = transform.event2.touches.firstOrNull()
        // skip if the touch point is outside the scrap
        event?.pointCopy?.takeIf {
            scrapWidget.containsPoint(it.x, it.y)
        } ?: return null

        if (hoveringSlot != null) {
            // The drop acts when the start slot differs from the hovered slot, or when the scrap's
            // current index differs from its start slot. For example, start slot 2, hovering slot
            // 2 and index still 2 does nothing.
            if (startModel.frameSlotNumber != hoveringSlot.slotId
                || startModel.frameSlotNumber != scrapWidget.scrapIndexSubject.value
            ) {
                val targetScrap = drasaLorWidget.collageProvider.findWidgetBySlotId(hoveringSlot.slotId)

                // An empty target slot gets a drop command that runs at once. An occupied slot
                // gets a swap with its scrap, and the swap event is sent before that command is
                // built.
                if (targetScrap == null) {
                    command = createSlotDropCommand(scrapWidget, startModel, hoveringSlot, true)
                        .also { it.doo(drasaLorWidget.collage) }
                } else {
                    val oldSlot = drasaLorWidget.collageProvider.findScrapById(startModel.frameSlotNumber)
                    drasaLorWidget.eventSender.swapScraps()
                    command = buildSlotSwapCommand(
                        drasaLorWidget,
                        scrapWidget,
                        startModel,
                        oldSlot,
                        hoveringSlot,
                        targetScrap
                    )
                }
            }
        }

        return command
    }
    return null
}

/**
 * Leaves at most one slot highlighted. Passing a slot deselects every other slot and selects it,
 * and null deselects all slots. slotWidgets.value must be non-null, or the !! throws.
 */
private fun selectSlotWidget(
    collageWidget: CollageWidgetPresenter,
    slotWidget: CollageSlotController?
) {
    collageWidget.gridState.value.let {
        if (slotWidget != null) {
            it.slotWidgets.value!!
                .filter { it != slotWidget }
                .forEach { it.selectedRelay.accept(false) }
            slotWidget.selectedRelay.accept(true)
        } else {
            it.slotWidgets.value!!
                .forEach { it.selectedRelay.accept(false) }
        }
    }
}

/**
 * For a locked hover target with stick-to on, the target is shown and its selected index reset to
 * 0. The sticker is shown only if that target is already its parent. With any other hover target
 * the sticker highlight is cleared. When the target is locked but stick-to is off, the sticker's
 * state is left untouched.
 */
private fun updateStickState(
    collageWidget: CollageWidgetPresenter,
    draggingScrapWidget: ScrapWidget,
    hoverWidget: CTouchTarget?,
    stickToEnabled: Boolean
) {
    // Toggle sticker highlight
    val stickerWidget = draggingScrapWidget as? StickerWidget
    if (hoverWidget is ScrapWidgetContract && hoverWidget.isLocked()) {
        val parentWidget = stickerWidget?.parentRef?.valueOrNull
        val isPinOnTheSamePage = parentWidget == hoverWidget
        if (stickToEnabled) {
            hoverWidget.state.accept(VisibilityState.SHOW)
            hoverWidget.toScrapWidget().selectedIndexSubject.accept(0)

            if (isPinOnTheSamePage) {
                stickerWidget?.state?.accept(VisibilityState.SHOW)
            }
        }
    } else
        stickerWidget?.state?.accept(VisibilityState.NONE)

    // Every widget except the dragged one and the hover target is hidden if it is AutoHideable,
    // and its selected index is reset to 0.
    collageWidget.widgetList
        .filter { it != draggingScrapWidget && it != hoverWidget }
        .forEach {
            (it as? AutoHideable)?.state?.accept(VisibilityState.NONE)
            it.selectedIndexSubject.accept(0)
        }
}
