/*
 * Pastes a copy of an image scrap at a given point. The clone gets a new id and a fixed z, loses
 * any sticker attachment and frame slot, and is added through CollageAddScrapCommand while this
 * action is the widget's manipulator. Afterwards the action waits for the matching widget to
 * appear and selects it.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import app.anchor.ScrapCloner

class PasteScrapAction(
    private val drasaLorWidget: DrasaLorWidget,
    private val position: CBPointF,
    private val model: ImageScrapModel
) : CommandController() {


    override fun start() {

        // Does nothing if the widget does not accept this action as a new manipulator.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

        val scrap = ScrapCloner.cloneScrap(model)
        placeScrap(scrap)

        val command = CollageAddScrapCommand(scrap)
        commands.setValue(command)
        command.doo(drasaLorWidget.collage)

        // The manipulator is released before the selection subscription is set up, and that
        // subscription ends after its first matching widget.
        drasaLorWidget.removeManipulator(this)

        // Select the pasted scrap once its widget shows up.
        drasaLorWidget.collageProvider.scrapWidgets.observeAdded()
            .filter { it is ImageScrapWidget }
            .map { it as ImageScrapWidget }
            .filter { it.scrap == scrap }
            .firstElement()
            .subscribe { it.selectedIndexSubject.value = 1 }
    }

    private fun placeScrap(scrap: ImageScrapModel) {
        scrap.id = BaseScrapModel.generateId()
        scrap.positioning = scrap.positioning
            .copy(
                point = CBPointF(position.x, position.y),
                z = -1073741824
            )
        // A pasted sticker is detached by setting stickTo to "not_stick_to_anyone".
        if (scrap.isSticker) {
            scrap.stickTo = "not_stick_to_anyone"
        }

        // The copy's frame slot number is set to -1 instead of being kept from the source.
        scrap.setFrameSlotNumberObserved(-1)
    }

}
