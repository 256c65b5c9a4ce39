/*
 * Turns an image scrap into the collage background as one combined command, then opens the
 * background picker. start registers the executor with the widget and builds a ComboCommand that
 * detaches stickers from the scrap, swaps in a background made from the scrap's url and effects,
 * and removes the scrap. It runs that command on the collage, hands it to applyCommand and
 * unregisters, and only then sends the change event and starts the picker.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.editor.commands.CollageRemoveScrapCommand
import com.garviria.renrenex.editor.commands.CollageUpdateBackgroundCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateStickToCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

class ReplaceBackgroundWithScrapExecutor(
  private val drasaLorWidget: DrasaLorWidget,
  private val imageScrapModel: ImageScrapModel
) : CommandController() {

  private fun startBackgroundManipulator() {
    drasaLorWidget.eventSender.openBackgroundPicker("set as background")
    val backgroundManipulator = drasaLorWidget.manipulatorProvider.createBackgroundPicker()
    backgroundManipulator.start()
  }

  override fun start() {
    // If the widget already holds this manipulator, nothing happens.
    if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

    // Only scraps whose stickTo equals this scrap's id are collected, and each gets a command that
    // resets stickTo to the sentinel id.
    val dependedScraps = drasaLorWidget.collage.scraps
      .asSequence()
      .filter { it.stickTo == imageScrapModel.id }
    val clearStickToCombo = ComboCommand()
    for (depended in dependedScraps) {
      val commandClearStickTo = ScrapUpdateStickToCommand(
        stickerScrapId = depended.id,
        beforeId = depended.stickTo,
        afterId = "not_stick_to_anyone"
      )
      clearStickToCombo.add(commandClearStickTo)
    }
    val oldBackground = drasaLorWidget.collage.background
    // imageUrl must be set, because a null url throws here before any command is built.
    val url = imageScrapModel.imageUrl!!
    val newBackground = Background(
      url,
      effects = imageScrapModel.effects
    )
    val commandUpdateBackground = CollageUpdateBackgroundCommand(oldBackground, newBackground)
    val commandRemoveImageScrap = CollageRemoveScrapCommand(imageScrapModel)

    clearStickToCombo.add(commandUpdateBackground)
    clearStickToCombo.add(commandRemoveImageScrap)
    clearStickToCombo.doo(drasaLorWidget.collage)
    applyCommand(clearStickToCombo)
    drasaLorWidget.removeManipulator(this)

    drasaLorWidget.eventSender.changeBackground(url, "photo-framework")
    startBackgroundManipulator()
  }
}
