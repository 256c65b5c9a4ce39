/*
 * Unfreezes every frozen scrap widget in one ComboCommand, runs it on the collage, passes it to
 * applyCommand, and then unregisters from the widget.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.editor.commands.ScrapUnFreezeCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget

class UnfreezeAllExecutor(
  private val drasaLorWidget: DrasaLorWidget
) : CommandController() {

  override fun start() {
    if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

    // With no frozen scraps the combo stays empty but is still run and applied.
    val command = ComboCommand()
    drasaLorWidget.collageProvider.scrapWidgets
      .filter { it.scrap.isFrozen }
      .forEach {
        command.add(ScrapUnFreezeCommand(it.scrapId))
      }
    command.doo(drasaLorWidget.collage)
    applyCommand(command)
    drasaLorWidget.removeManipulator(this)
  }
}
