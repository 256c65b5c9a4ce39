/*
 * Context menu for a slideshow scrap. createMenuActions decides which entries to show, and
 * onMenuAction dispatches the chosen one to the manipulator provider or to an executor built on
 * the collage and slideshow widgets. Scrap visibility and whether it has a frame slot are read
 * once at construction. The item limit and collage membership are checked each time the list is
 * built. Actions that match no branch do nothing.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.manipulator.executor.BringToFrontExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapPositionExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapResetPositionExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapStackingExecutor
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.SlideshowScrapWidget
import com.garviria.renrenex.util.AppEnvironment
import slideshow.SlideshowScrapModel

class SlideshowScrapMenu(
    drasaLorWidget: DrasaLorWidget, slideshowScrapWidget: SlideshowScrapWidget,
    touchPosition: CBPointF
) : ScrapMenu(drasaLorWidget, slideshowScrapWidget, touchPosition) {

    private val collageWidget: DrasaLorWidget = drasaLorWidget
    private val slideshowWidget: SlideshowScrapWidget = slideshowScrapWidget
    private val touchPosition: CBPointF = touchPosition

    private val manipulator = drasaLorWidget.manipulatorProvider

    private val slideshowScrap: SlideshowScrapModel = slideshowScrapWidget.scrap
    private val shouldAutoPlay: Boolean = slideshowScrap.isVisible
    private val hasSlots = slideshowScrapWidget.scrap.hasFrameSlot()

    /**
     * True while the collage holds fewer items than the parallelism limit; at the limit Copy is
     * left out.
     */
    private fun isBelowItemLimit(): Boolean {
        return collageWidget.collage.itemCount <
                AppEnvironment.ParallelismConfig.getParallelism()
    }

    /**
     * A widget registered among the collage's scrap widgets gets BringToFront; any other widget
     * gets PushToBottom.
     */
    private fun getPlacementAction(): NamedMenuAction {
        return if (isInCollage()) BringToFrontMenuItem else PushToBottomAction
    }

    private fun isInCollage(): Boolean {
        return collageWidget.collageProvider.scrapWidgets.contains(slideshowWidget)
    }

    private fun hasSettings(): Boolean {
        return shouldAutoPlay
    }

    private fun onFillSlotAction() = slideshowWidget.hasScrapIndex()

    private fun onMoveClick() = !hasSlots

    override fun onMenuAction(menuAction: MenuAction) {
        val slideshowScrapModel = slideshowWidget.scrap

        // Copy passes a fresh point with the touch coordinates along with the scrap model.
        if (menuAction == CopyAction) {
            manipulator.createShapeManipulator(
                CBPointF(touchPosition.x, touchPosition.y),
                slideshowScrapModel
            ).start()
        } else if (menuAction == EditSlideshowAction) {
            manipulator.createExternalPicker(slideshowScrapModel)
        } else if (menuAction == BringToFrontMenuItem) {
            BringToFrontExecutor(collageWidget, slideshowWidget).start()

        } else if (menuAction == FillSlotAction) {
            ScrapPositionExecutor(collageWidget, slideshowWidget).start()
        } else if (menuAction == PushToBottomAction) {
            ScrapStackingExecutor(collageWidget, slideshowWidget).start()
        } else if (menuAction == BorderMenuItem) {
            manipulator.createScrapEditor(slideshowScrapModel).start()
        } else if (menuAction == DeleteAction) {
            ScrapResetPositionExecutor(collageWidget, slideshowWidget).start()
        }
    }

    /**
     * Order is fixed: Edit comes first, then Copy, FillSlot, placement and Border when their
     * checks pass, and Delete last. A visible scrap with a frame slot at the item limit shows
     * Edit, Border and Delete, plus FillSlot when the widget has a scrap index.
     */
    override fun createMenuActions(): List<MenuAction> {
        val actions = ArrayList<MenuAction>()

        actions.add(EditSlideshowAction)

        if (isBelowItemLimit()) {
            actions.add(CopyAction)
        }
        if (onFillSlotAction()) {
            actions.add(FillSlotAction)
        }
        if (onMoveClick()) {
            actions.add(getPlacementAction())
        }
        if (hasSettings()) {
            actions.add(BorderMenuItem)
        }
        actions.add(DeleteAction)
        return actions
    }

}
