/*
 * Builds and handles the context menu for a sketch scrap. createMenuActions decides which entries
 * appear. Its stacking entry depends on whether the widget is among the collage's scrap widgets.
 * onMenuAction maps the chosen entry to a manipulator or executor and starts it, and it ignores
 * any action with no matching branch.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.manipulator.executor.BringToFrontExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapResetPositionExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapStackingExecutor
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.DoodleScrapWidget
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel

class SketchScrapMenu(
    private val drasaLorWidget: DrasaLorWidget,
    private val sketchScrapWidget: DoodleScrapWidget,
    private val touchPosition: CBPointF
) : ScrapMenu(drasaLorWidget, sketchScrapWidget, touchPosition) {
    /**
     * Read once at construction, so the menu keeps using the provider it saw then.
     */
    private val manipulator = drasaLorWidget.manipulatorProvider

    protected override fun onMenuAction(menuAction: MenuAction) {
        // The cast throws ClassCastException if the widget's scrap is not a PCSketchScrapModel,
        // and it runs before the action is matched, even for actions that ignore the model.
        val scrapModel = sketchScrapWidget.scrap as PCSketchScrapModel
        when (menuAction) {
            CopyAction -> {
                this.manipulator.createSketchManipulator(scrapModel).start()
            }
            EditDoodleAction -> {
                SketchEditAction(this.drasaLorWidget, this.sketchScrapWidget).start()
            }
            DeleteAction -> {
                ScrapResetPositionExecutor(this.drasaLorWidget, this.sketchScrapWidget).start()
            }
            BringToFrontMenuItem -> {
                BringToFrontExecutor(this.drasaLorWidget, this.sketchScrapWidget).start()
            }
            PushToBottomAction -> {
                ScrapStackingExecutor(this.drasaLorWidget, this.sketchScrapWidget).start()
            }
            else -> {
            }
        }
    }

    protected override fun createMenuActions(): List<NamedMenuAction> {
        // Entries are added in display order: edit, copy, the stacking entry, then delete, so the
        // list always has four items.
        val actions = ArrayList<NamedMenuAction>()
        actions.add(EditDoodleAction)
        actions.add(CopyAction)
        actions.add(defaultAction())
        actions.add(DeleteAction)
        return actions
    }

    private fun defaultAction(): NamedMenuAction {
        // A widget found in collageProvider.scrapWidgets gets BringToFrontMenuItem; any other
        // widget gets PushToBottomAction.
        return if (isScrapInCollage()) {
            BringToFrontMenuItem
        } else {
            PushToBottomAction
        }
    }

    private fun isScrapInCollage(): Boolean {
        // contains compares by equals against the collage's current scrap widget list.
        return drasaLorWidget.collageProvider.scrapWidgets.contains(this.sketchScrapWidget)
    }
}
