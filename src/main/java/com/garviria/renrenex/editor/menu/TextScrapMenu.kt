/*
 * Offers the context actions for a text scrap and carries out the chosen one. createMenuActions
 * returns the same five entries each time and only chooses which stacking action to include.
 * onMenuAction either starts a manipulator or executor, or publishes a domain event on the
 * editor's signalSubject for other code to handle.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.manipulator.executor.BringToFrontExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapResetPositionExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapStackingExecutor
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.TextScrapWidget
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import domain.event.DomainEvent

class TextScrapMenu(
  private val drasaLorWidget: DrasaLorWidget,
  private val textScrapWidget: TextScrapWidget,
  touchPosition: CBPointF
) : ScrapMenu(drasaLorWidget, textScrapWidget, touchPosition) {
  private val manipulator: ManipulatorFactory = drasaLorWidget.manipulatorProvider

  /**
   * Evaluated each time: BringToFront while the widget is among the collage's scrap widgets,
   * PushToBottom otherwise.
   */
  private val editModeAction: NamedMenuAction
    get() = if (isScrapInCollage) BringToFrontMenuItem else PushToBottomAction

  private val isScrapInCollage: Boolean
    get() = drasaLorWidget.collageProvider.scrapWidgets.contains(textScrapWidget)

  override fun onMenuAction(menuAction: MenuAction) {
    // The cast throws if the widget's scrap is not a TextScrapModel, before any action is handled.
    val textScrapModel = textScrapWidget.scrap as TextScrapModel

    if (menuAction == CopyAction) {
      manipulator.createTextManipulator(textScrapModel).start()
    } else if (menuAction == EditTextAction) {
      // EditTextAction publishes TextScrapChanged and CurveItem publishes TextScrapEdited; nothing
      // in this class changes the text itself.
      drasaLorWidget.signalSubject.onNext(DomainEvent.TextScrapChanged(textScrapModel))
    } else if (menuAction == CurveItem) {
      drasaLorWidget.signalSubject.onNext(DomainEvent.TextScrapEdited(textScrapModel))
    } else if (menuAction == DeleteAction) {
      ScrapResetPositionExecutor(drasaLorWidget, textScrapWidget).start()
    } else if (menuAction == BringToFrontMenuItem) {
      BringToFrontExecutor(drasaLorWidget, textScrapWidget).start()
    } else if (menuAction == PushToBottomAction) {
      ScrapStackingExecutor(drasaLorWidget, textScrapWidget).start()
    }
  }

  /**
   * Order: EditText, Copy, Curve, the stacking action, Delete.
   */
  override fun createMenuActions(): List<MenuAction> {
    val list = mutableListOf<MenuAction>()
    list.add(EditTextAction)
    list.add(CopyAction)
    list.add(CurveItem)
    list.add(editModeAction)
    list.add(DeleteAction)
    return list
  }
}
