/*
 * Runs the removal from createRemoveScrapCommand as a manipulator. It returns at once if
 * addManipulatorIfAbsent refuses to register it. Otherwise it publishes and executes the command
 * on the collage, reports a recycled scrap with the action label (by default "menu"), then
 * unregisters itself.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.common.CBPositioning
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget

class ScrapResetPositionExecutor(
  private val drasaLorWidget: DrasaLorWidget,
  private val scrapWidget: ScrapWidget,
  private val startPosition: CBPositioning = scrapWidget.positioning,
  private val action: String = ManipulateSource.MENU.label,
) : CommandController() {

  override fun start() {
    if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

    val command =
      createRemoveScrapCommand(drasaLorWidget, scrapWidget, startPosition)
    commands.value = command
    command.doo(drasaLorWidget.collageProvider.collage)

    scrapWidget.selectedIndexSubject.value = -1
    drasaLorWidget.eventSender.recycledScrap(action)

    drasaLorWidget.removeManipulator(this)
  }
}
