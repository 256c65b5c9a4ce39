/*
 * Replaces only the url of the collage background by running one update command on the collage,
 * guarded by the widget's manipulator registration.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.editor.commands.CollageUpdateBackgroundCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget

class SetBackgroundExecutor(
  private val drasaLorWidget: DrasaLorWidget,
  private val backgroundURL: String
) : CommandController() {

  override fun start() {
    if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

    val oldBackground = drasaLorWidget.collage.background
    // copy keeps the other fields of the old background, such as its effects, unchanged.
    val newBackground = oldBackground.copy(url = backgroundURL)
    CollageUpdateBackgroundCommand(oldBackground, newBackground)
      .doo(drasaLorWidget.collage)

    drasaLorWidget.removeManipulator(this)
  }
}
