package com.garviria.renrenex.editor.menu

import app.anchor.ScrapCloner
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import slideshow.SlideshowScrap

/**
 * Adds a copy of [model] that has been assigned a new ID to the collage at a specific [position].
 *
 * Changes made to the copy:
 * 1. Generate a new ID for the new Scrap.
 * 2. Set the frameSlotNumberObserved to -1.
 *
 * @param drasaLorWidget the collage editor to add to
 */
class AddScrapAtPositionAction(
    private val drasaLorWidget: DrasaLorWidget,
    private val position: CBPointF,
    private val model: SlideshowScrap,
) : CommandController() {

    /**
     * Gives the copy a new ID, moves it to [position] and clears its frame slot.
     */
    private fun applyTextChanges(scrap: SlideshowScrap) {
        val newId = BaseScrapModel.generateId()
        scrap.id = newId
        // The point is rebuilt from the x and y of position. z is forced to the same fixed value
        // that AddTextScrapAction uses.
        scrap.positioning = scrap.positioning.copy(point = CBPointF(position.x, position.y), z = -1073741824)
        val frameSlot = -1
        scrap.setFrameSlotNumberObserved(frameSlot)
    }

    override fun start() {
        // Stops here when the widget does not register this action, so nothing is cloned, pushed
        // or applied.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

        // All edits go to the result of cloneScrap; model itself is never written to here.
        val copy = ScrapCloner.cloneScrap(model)
        applyTextChanges(copy)

        val addCommand = CollageAddScrapCommand(copy)
        // The command is kept on commands and then applied to the live collage.
        commands.setValue(addCommand)
        addCommand.doo(this.drasaLorWidget.collage)

        // The add is one-shot, so the action unregisters as soon as the command has run.
        drasaLorWidget.removeManipulator(this)
    }
}
