/*
 * Duplicates a sketch scrap through an undoable add command. start() clones the model, gives the
 * copy a new id, moves it diagonally away from the source, and runs CollageAddScrapCommand on the
 * collage while this action is registered as the widget's manipulator.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import app.anchor.ScrapCloner

class DuplicateScrapAction(
    private val drasaLorWidget: DrasaLorWidget,
    private val sketchScrapModel: PCSketchScrapModel
) : CommandController() {

    override fun start() {
        // Nothing happens unless the widget accepts this action as a new manipulator, and it is
        // removed again once the add is done.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

        val scrap = ScrapCloner.cloneScrap(sketchScrapModel)
        scrap.id = BaseScrapModel.generateId()

        val x = scrap.positioning.point.x
        val y = scrap.positioning.point.y
        // Both axes move by the same dimension, so a source at (100, 200) with a shift of 20 lands
        // at (120, 220).
        val shift = EditorEnvironment.environment.getDimension(EditorDimension.CopyScrapShift)
        scrap.positioning = scrap.positioning
            .copy(point = CBPointF(x + shift, y + shift), z = -1073741824)

        val command = CollageAddScrapCommand(scrap)
        commands.setValue(command)
        command.doo(drasaLorWidget.collage)

        drasaLorWidget.removeManipulator(this)
    }
}
