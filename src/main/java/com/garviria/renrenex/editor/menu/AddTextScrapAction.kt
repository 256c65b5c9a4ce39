package com.garviria.renrenex.editor.menu

import app.anchor.ScrapCloner
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel

/**
 * Adds a copy of [textModel] that has been assigned a new ID to the collage and offset in position.
 *
 * Changes made to the copy:
 * 1. Generate a new ID for the new textScrap.
 * 2. Shift the copy position to indicate that it is in fact a copy.
 *
 * @param drasaLorWidget the collage editor to add to
 */
class AddTextScrapAction(
    private val drasaLorWidget: DrasaLorWidget,
    private val textModel: TextScrapModel,
) : CommandController() {

    /**
     * Apply text-specific changes to the copy such as generating a new ID and adding an offset
     * to the position.
     */
    private fun applyTextChanges(scrap: BaseScrapModel) {
        val newId = BaseScrapModel.generateId()
        scrap.id = newId
        val oldPoint = scrap.positioning.point
        val px = oldPoint.x
        val py = oldPoint.y
        // The same shift goes on both axes, moving the copy diagonally. For example, (100, 200)
        // with a shift of 12 becomes (112, 212).
        val distance = EditorEnvironment.environment.getDimension(EditorDimension.CopyScrapShift)

        // z is forced to the same fixed value that AddScrapAtPositionAction uses.
        scrap.positioning = scrap.positioning.copy(point = CBPointF(px + distance, py + distance), z = -1073741824)
    }

    /**
     * Shifts the copied text scrap and adds it to the [drasaLorWidget].
     */
    override fun start() {
        // Stops here when the widget does not register this action, so no copy is added.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

        // Only the result of cloneScrap is edited; textModel is never written to here.
        val copy = ScrapCloner.cloneScrap(textModel)
        applyTextChanges(copy)

        val addCommand = CollageAddScrapCommand(copy)
        // The command is kept on commands before it is applied to the live collage.
        this.commands.setValue(addCommand)
        addCommand.doo(this.drasaLorWidget.collage)

        // The action is one-shot and unregisters right after the add.
        this.drasaLorWidget.removeManipulator(this)
    }
}
