/*
 * Switches a collage's grid between two models: doo assigns the after grid, undo the before one,
 * and scribe writes both as JSON under "before" and "after" so restoreFrom can rebuild the
 * command.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel

class CollageApplyGridCommand(grid1: CollageGridModel, grid2: CollageGridModel) : CollageCommand() {
    /**
     * Holds the results of copy() rather than the instances passed in.
     */
    private var beforeGrid: CollageGridModel = grid1.copy()
    private var afterGrid: CollageGridModel = grid2.copy()

    override fun doo(collage: Collage) {
        collage.grid = afterGrid
    }

    override fun undo(collage: Collage) {
        collage.grid = beforeGrid
    }

    override fun scribe(writer: PropertyWriter) {
        writer.apply {
            writeString("CommandClassName", CollageApplyGridCommand::class.java.name)
            writeString(Property.BEFORE_GRID, cbModelTranslator.toJson(beforeGrid))
            writeString(Property.AFTER_GRID, cbModelTranslator.toJson(afterGrid))
        }
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): CollageApplyGridCommand {
            return CollageApplyGridCommand(
                    cbModelTranslator.fromJson(reader.readString(Property.BEFORE_GRID)!!, CollageGridModel::class.java),
                    cbModelTranslator.fromJson(reader.readString(Property.AFTER_GRID)!!, CollageGridModel::class.java))
        }
    }

    private object Property {
        const val BEFORE_GRID = "before"
        const val AFTER_GRID = "after"
    }
}
