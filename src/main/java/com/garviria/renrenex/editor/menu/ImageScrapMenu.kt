/*
 * Builds the context menu for an image scrap and carries out the chosen entry. createMenuActions
 * picks which shared action objects to offer from the scrap's state, an experiment toggle and the
 * constructor flags. onMenuAction compares the chosen action by equality and starts the matching
 * picker, manipulator or executor. An action added to the list needs its own branch in
 * onMenuAction, or choosing it does nothing.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.manipulator.executor.BringToFrontExecutor
import com.garviria.renrenex.editor.manipulator.executor.ReplaceBackgroundWithScrapExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapFreezeExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapPositionExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapResetPositionExecutor
import com.garviria.renrenex.editor.manipulator.executor.ScrapStackingExecutor
import com.garviria.renrenex.editor.pickers.external.ImageCutoutPicker
import com.garviria.renrenex.editor.pickers.external.InnerPickerActions
import com.garviria.renrenex.editor.pickers.external.PhotoEffectPicker
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.ServiceLocator
import experiment.Experiment

class ImageScrapMenu(
  private val drasaLorWidget: DrasaLorWidget,
  private val imageScrapWidget: ImageScrapWidget,
  private val isAnimated: Boolean,
  private val enableDebug: Boolean,
  private val touchPosition: CBPointF
) : ScrapMenu(drasaLorWidget, imageScrapWidget, touchPosition) {
  /**
   * Looked up when the menu is built; only its isVariantB result is read, through canGrabAndMove.
   */
  private val grabAndMoveToggle: Experiment = ServiceLocator.get(Experiment::class.java, "experiment_grab_and_move")
  private val manipulator: ManipulatorFactory = drasaLorWidget.manipulatorProvider
  private val imageScrapModel: ImageScrapModel = imageScrapWidget.scrap
  /**
   * isAdjustable and isLocked are read once at construction, so this menu does not see later
   * changes to the scrap's visibility or frame slot.
   */
  private val isAdjustable: Boolean = imageScrapModel.isVisible
  private val isLocked: Boolean = imageScrapWidget.scrap.hasFrameSlot()

  private val canGrabAndMove: Boolean
    get() = grabAndMoveToggle.isVariantB && !isAnimated

  private val isUnlocked: Boolean
    get() = !isLocked

  /**
   * Evaluated on each access: BringToFront while the widget is among the collage's scrap widgets,
   * PushToBottom otherwise.
   */
  private val editModeAction: NamedMenuAction
    get() = if (isScrapInCollage) BringToFrontMenuItem else PushToBottomAction

  private val isScrapInCollage: Boolean
    get() = drasaLorWidget.collageProvider.scrapWidgets.contains(imageScrapWidget)

  private val isAdjustableEnabled: Boolean
    get() = isAdjustable

  private val isStatic: Boolean
    get() = !isAnimated

  private val isNotAnimated: Boolean
    get() = !isAnimated

  private val canReplaceImage: Boolean
    get() = imageScrapWidget.hasScrapIndex()

  private val isDebugEnabled: Boolean
    get() = enableDebug

  /**
   * Only the first matching branch runs; an action with no branch here is ignored.
   */
  override fun onMenuAction(menuAction: MenuAction) {
    val scrapModel = imageScrapWidget.scrap

    if (menuAction == EffectsMenuItem) {
      PhotoEffectPicker(drasaLorWidget, imageScrapWidget).start()
    } else if (menuAction == ClipMenuItem) {
      ImageCutoutPicker(drasaLorWidget, imageScrapWidget).start()
    } else if (menuAction == CopyAction) {
      // The manipulator gets a new point with the touch coordinates, not the touchPosition object
      // itself.
      manipulator.createScrapManipulator(
          CBPointF(touchPosition.x, touchPosition.y), scrapModel
      )
          .start()
    } else if (menuAction == BringToFrontMenuItem) {
      BringToFrontExecutor(drasaLorWidget, imageScrapWidget).start()
    } else if (menuAction == FillSlotAction) {
      ScrapPositionExecutor(drasaLorWidget, imageScrapWidget).start()
    } else if (menuAction == PushToBottomAction) {
      ScrapStackingExecutor(drasaLorWidget, imageScrapWidget).start()
    } else if (menuAction == SetBackgroundMenuAction) {
      ReplaceBackgroundWithScrapExecutor(drasaLorWidget, scrapModel).start()
    } else if (menuAction == BorderMenuItem) {
      manipulator.createScrapEditor(scrapModel).start()
    } else if (menuAction == DeleteAction) {
      ScrapResetPositionExecutor(drasaLorWidget, imageScrapWidget).start()
    } else if (menuAction == FrozenMenuAction) {
      ScrapFreezeExecutor(drasaLorWidget, imageScrapWidget).start()
    } else if (menuAction == GrabAndMoveAction) {
      InnerPickerActions(drasaLorWidget, imageScrapWidget).start()
    }
  }

  /**
   * The returned list keeps the add order below, and Copy, SetBackground and Delete are always
   * present. Example: a visible, unanimated scrap with a frame slot and a scrap index, no debug
   * flag and the experiment not in variant B, gives Effects, Clip, Copy, FillSlot, SetBackground,
   * Border, Delete.
   */
  override fun createMenuActions(): List<MenuAction> {
    val list = mutableListOf<MenuAction>()

    // isNotAnimated and isStatic are both !isAnimated, so Effects and Clip are offered together or
    // not at all.
    if (isNotAnimated) {
      list.add(EffectsMenuItem)
    }

    if (isStatic) {
      list.add(ClipMenuItem)
    }

    if (canGrabAndMove) {
      list.add(GrabAndMoveAction)
    }

    list.add(CopyAction)

    if (canReplaceImage) {
      list.add(FillSlotAction)
    }

    // A scrap with a frame slot counts as locked and gets no stacking action.
    if (isUnlocked) {
      list.add(editModeAction)
    }

    list.add(SetBackgroundMenuAction)


    if (isAdjustableEnabled) {
      list.add(BorderMenuItem)
    }

    list.add(DeleteAction)

    if (isDebugEnabled) {
      list.add(FrozenMenuAction)
    }

    return list
  }
}
