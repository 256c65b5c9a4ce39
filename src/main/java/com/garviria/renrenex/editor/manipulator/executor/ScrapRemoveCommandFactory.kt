/*
 * Builds the command that removes a scrap, after starting its removal animation toward the collage
 * center and clearing its selection. The command first clears the scrap's frame slot if it has
 * one. For widgets implementing ScrapWidgetContract, it then unsticks and removes each matching
 * same-scrap widget. Finally it removes the scrap itself, and the caller executes the result.
 */
package com.garviria.renrenex.editor.manipulator.executor

import animation.ScrapRemoveAnimation
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.renrenex.editor.commands.CollageRemoveScrapCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSlotCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateStickToCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetContract

/**
 * Animates the scrap from the start position to the collage center and creates the command that removes it,
 * together with its slot and the related scraps.
 */
fun createRemoveScrapCommand(
  drasaLorWidget: DrasaLorWidget,
  scrapWidget: ScrapWidget,
  startPosition: CBPositioning,
): CollageCommand {
  val size = drasaLorWidget.collage.size
  // The target point is half the collage width and height, so a 1000x800 collage animates toward
  // (500, 400).
  val animation = ScrapRemoveAnimation(
    fromPosition = startPosition,
    toPosition = CBPositioning(CBPointF(size.width / 2f, size.height / 2f))
  )
  scrapWidget.animationStateSubject.value = animation
  scrapWidget.selectedIndexSubject.value = -1

  val command = ComboCommand()

  if (scrapWidget.scrap.hasFrameSlot()) {
    command.add(ScrapUpdateSlotCommand(scrapWidget.scrapId, scrapWidget.scrap.frameSlotNumber, -1))
  }

  if (scrapWidget is ScrapWidgetContract) {
    scrapWidget.findSameScrapWidgets(drasaLorWidget.collageProvider)
      .forEach {
        command.add(
          ScrapUpdateStickToCommand(
            it.scrapId,
            it.scrap.stickTo,
            "not_stick_to_anyone"
          )
        )
        command.add(CollageRemoveScrapCommand(it.scrap))
      }
  }

  command.add(CollageRemoveScrapCommand(scrapWidget.scrap))

  return command
}
