/*
 * Builds and runs the commands for dropping a sticker: a position change, a stickTo change and a
 * z-order reshuffle, joined in one ComboCommand. createStickerDropCommand runs the combo on the
 * collage and updates the sticker's parentRef. buildZOrderCommand computes new z values so the
 * sticker sits right above its parent and the parent's other stickers.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateStickToCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateZIndexCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.StickerWidget
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.util.rxutil.Opt

fun createStickerDropCommand(
  drasaLorWidget: DrasaLorWidget, stickerWidget: StickerWidget, targetWidget: ScrapWidget?, startModel: BaseScrapModel
): CollageCommand {
  val moveCommand = ScrapUpdatePositionCommand(
    scrapId = stickerWidget.scrapId,
    fromPosition = startModel.positioning,
    toPosition = stickerWidget.positioning
  )
  // A null target detaches the sticker by writing the sentinel id.
  val setStickTo = ScrapUpdateStickToCommand(
    stickerScrapId = stickerWidget.scrapId,
    beforeId = startModel.stickTo,
    afterId = targetWidget?.scrapId ?: "not_stick_to_anyone"
  )
  val retCommand = ComboCommand(moveCommand, setStickTo)
  retCommand.add(buildZOrderCommand(stickerWidget, targetWidget, drasaLorWidget.collage.scraps))
  retCommand.doo(drasaLorWidget.collageProvider.collage)
  stickerWidget.parentRef = Opt(targetWidget)
  return retCommand
}
private fun buildZOrderCommand(
  stickerWidget: StickerWidget, targetWidget: ScrapWidget?, scraps: Collection<BaseScrapModel>
): CollageCommand {
  val modifiedZOrder = HashMap<Int, Int>()
  val retCommand = ComboCommand()
  // without a target, fall back to the sticker's current parent if it is an image scrap
  val parent = targetWidget
    ?: stickerWidget.parentRef.valueOrNull as? ImageScrapWidget
    ?: return retCommand

  // Example: with parent z 2, neighbours at z 3 (stuck elsewhere) and z 4 (stuck to the parent),
  // and the sticker at z 5, the map becomes 4→3, 5→4, 3→5, so the parent's stickers come first,
  // then this sticker, then the rest.
  val zIndex = parent.scrap.z
  // get the neighbors of stickers, also excludes the stickerWidget
  val orderedNeighbors = scraps
    .filter { it.z > zIndex }
    .filter { it.id != stickerWidget.scrapId }
    .sortedWith(Comparator { o1, o2 -> compareValues(o1.z, o2.z) } )

  // set the z of stickers which stick to the parent widget first
  var newZIndex = zIndex + 1
  val stickers = orderedNeighbors
    .filter { it.stickTo == parent.scrapId }
  stickers.forEach {
    modifiedZOrder[it.z] = newZIndex
    newZIndex += 1
  }
  // The map is keyed by z, so scraps sharing a z value get the same new value, and a later write
  // for that key replaces an earlier one.
  modifiedZOrder[stickerWidget.scrap.z] = newZIndex
  newZIndex += 1

  val other = orderedNeighbors
    .filter { it.stickTo != parent.scrapId }
  other.forEach {
    modifiedZOrder[it.z] = newZIndex
    newZIndex += 1
  }

  // update z-order command
  val elementToModify = scraps
    .filter { modifiedZOrder.containsKey(it.z) }
    .filter { it.z != modifiedZOrder[it.z]!! }
  // Scraps whose z stays the same get no command.
  elementToModify.forEach {
    val command = ScrapUpdateZIndexCommand(it.id, beforeZIndex = it.z, afterZIndex =
    modifiedZOrder[it.z]!!
    )
    retCommand.add(command)
  }
  return retCommand
}
