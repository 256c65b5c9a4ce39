/*
 * Context menu for a sticker scrap that always offers exactly three entries: Copy, one placement
 * action and Delete. Each chosen entry goes to the manipulator provider or to an executor on the
 * collage and sticker widgets; any other action is ignored.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.manipulator.executor.BringToFrontExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapResetPositionExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapStackingExecutor
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.StickerWidget

class StickerScrapMenu(
    drasaLorWidget: DrasaLorWidget,
    stickerScrapWidget: StickerWidget,
    touchPosition: CBPointF
) : ScrapMenu(drasaLorWidget, stickerScrapWidget, touchPosition) {

    private val collageWidget: DrasaLorWidget = drasaLorWidget
    private val stickerWidget: StickerWidget = stickerScrapWidget
    private val touchPosition: CBPointF = touchPosition

    private val manipulator = drasaLorWidget.manipulatorProvider

    override fun onMenuAction(menuAction: MenuAction) {
        val imageScrapModel = stickerWidget.scrap

        if (menuAction == CopyAction) {
            // The copy starts from a new point built from the touch coordinates.
            manipulator.createScrapManipulator(
                CBPointF(touchPosition.x, touchPosition.y),
                imageScrapModel
            )
                .start()
        } else if (menuAction == DeleteAction) {
            ScrapResetPositionExecutor(collageWidget, stickerWidget).start()
        } else if (menuAction == BringToFrontMenuItem) {
            BringToFrontExecutor(collageWidget, stickerWidget).start()
        } else if (menuAction == PushToBottomAction) {
            ScrapStackingExecutor(collageWidget, stickerWidget).start()
        }

    }

    private fun getPlacementAction(): NamedMenuAction {
        // Membership among the collage's scrap widgets picks BringToFront, otherwise PushToBottom,
        // so the menu shows only one of the two.
        return if (isInCollage()) BringToFrontMenuItem else PushToBottomAction
    }

    private fun isInCollage(): Boolean {
        return collageWidget.collageProvider.scrapWidgets.contains(stickerWidget)
    }

    override fun createMenuActions(): List<MenuAction> {
        val actions = ArrayList<MenuAction>()

        actions.add(CopyAction)
        // Placement is decided when the list is built, not when the action runs.
        actions.add(getPlacementAction())
        actions.add(DeleteAction)
        return actions
    }
}
