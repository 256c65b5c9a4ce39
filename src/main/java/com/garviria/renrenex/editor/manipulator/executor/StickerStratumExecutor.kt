/*
 * Moves a sticker onto the scrap behind a stratum widget by reusing createStickerDropCommand, with
 * the sticker's current scrap as the start model. It then runs the result and passes it to
 * applyCommand, between registering and unregistering with the widget.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetContract
import com.garviria.renrenex.editor.widget.StickerWidget

class StickerStratumExecutor(
  private val drasaLorWidget: DrasaLorWidget,
  private val stickerScrapWidget: StickerWidget,
  private val stratumWidget: ScrapWidgetContract
) : CommandController() {

  override fun start() {
    if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

    val moveStickerCommand = createStickerDropCommand(
        drasaLorWidget,
      stickerScrapWidget,
      stratumWidget.toScrapWidget(),
      stickerScrapWidget.scrap
    )
    moveStickerCommand.doo(drasaLorWidget.collage)

    applyCommand(moveStickerCommand)
    drasaLorWidget.removeManipulator(this)
  }
}
