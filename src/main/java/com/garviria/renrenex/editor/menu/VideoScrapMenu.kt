/*
 * Context menu for a video scrap. createMenuActions builds the item list from lock and mute flags
 * read once at construction, plus the widget's current state. onMenuAction maps the chosen item to
 * a TrimVideoPicker, an executor or the scrap editor and starts it at once. Because the flags are
 * snapshots, a menu created before a mute or slot change keeps offering the old items.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.manipulator.executor.BringToFrontExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapFreezeExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapMuteExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapPositionExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapResetPositionExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapStackingExecutor
import com.garviria.renrenex.editor.pickers.external.TrimVideoPicker
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.VideoScrapWidget
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel

class VideoScrapMenu(
    drasaLorWidget: DrasaLorWidget,
    private val videoScrapWidget: VideoScrapWidget,
    private val enableDebug: Boolean,
    private val touchPosition: CBPointF
    ) : ScrapMenu(drasaLorWidget, videoScrapWidget, touchPosition) {

    private val editorWidget: DrasaLorWidget =
        drasaLorWidget
    private val manipulatorProvider: ManipulatorFactory =
        drasaLorWidget.manipulatorProvider

    private val scrapModel: VideoScrapModel = videoScrapWidget.videoScrap
    /**
     * A video is locked when its model has a frame slot. canFreeze and canUnfreeze both test this
     * flag, so a locked video offers neither the stacking item nor the border item.
     */
    private val isLocked: Boolean = scrapModel.hasFrameSlot()
    private val isMuted: Boolean = scrapModel.videoModel.isMute

    /**
     * Bring to front when the widget is among the collage provider's scrap widgets, push to bottom
     * otherwise.
     */
    private fun getPrimaryAction(): NamedMenuAction =
        if (isVideoInCollage()) {
            BringToFrontMenuItem
        } else {
            PushToBottomAction
        }

    private fun isVideoInCollage(): Boolean {
        return editorWidget
            .collageProvider
            .scrapWidgets.contains(videoScrapWidget)
    }

    private fun canFreeze(): Boolean {
        return !isLocked
    }

    private fun isVideoEditable(): Boolean {
        return videoScrapWidget.enabled
    }

    private fun isDebugEnabled(): Boolean {
        return enableDebug
    }

    private fun canUnfreeze(): Boolean {
        return !isLocked
    }

    /**
     * Items are compared with the singleton objects. The first match starts its handler and
     * returns, and an item matching no branch is ignored.
     */
    override fun onMenuAction(menuAction: MenuAction) {
        if (menuAction == TrimAction) {
            TrimVideoPicker(editorWidget, videoScrapWidget)
                .start()
            return
        }

        if (menuAction == MuteMenuItem) {
            // Mutes with true here; the UnmuteAction branch below passes false.
            ScrapMuteExecutor(editorWidget, videoScrapWidget, true).start()
            return
        }

        if (menuAction == UnmuteAction) {
            ScrapMuteExecutor(editorWidget, videoScrapWidget, false).start()
            return
        }

        if (menuAction == BringToFrontMenuItem) {
            BringToFrontExecutor(editorWidget, videoScrapWidget).start()
            return
        }

        if (menuAction == PushToBottomAction) {
            ScrapStackingExecutor(editorWidget, videoScrapWidget).start()
            return
        }

        if (menuAction == BorderMenuItem) {
            manipulatorProvider.createScrapEditor(scrapModel).start()
            return
        }

        if (menuAction == FillSlotAction) {
            ScrapPositionExecutor(editorWidget, videoScrapWidget).start()
            return
        }

        if (menuAction == DeleteAction) {
            ScrapResetPositionExecutor(editorWidget, videoScrapWidget).start()
            return
        }

        if (menuAction == FrozenMenuAction) {
            ScrapFreezeExecutor(editorWidget, videoScrapWidget).start()
            return
        }
    }

    /**
     * The order is trim, mute toggle, stacking, border, fill slot, delete, then the debug item.
     * For example, an unlocked, muted, enabled video in the collage without debug gives Trim,
     * Unmute, BringToFront, Border, FillSlot, Delete.
     */
    override fun createMenuActions(): List<MenuAction> {
        val actions = ArrayList<MenuAction>()
        actions.add(TrimAction)

        if (isMuted) {
            actions.add(UnmuteAction)
        } else {
            actions.add(MuteMenuItem)
        }

        if (canUnfreeze()) {
            actions.add(getPrimaryAction())
        }
        if (canFreeze()) {
            actions.add(BorderMenuItem)
        }

        // Fill slot is offered only while the widget is enabled.
        if (isVideoEditable()) {
            actions.add(FillSlotAction)
        }

        actions.add(DeleteAction)

        // addScrapInternal passes false for enableDebug, so the Frozen item appears only for
        // callers that pass true.
        if (isDebugEnabled()) actions.add(FrozenMenuAction)

        return actions
    }
}
