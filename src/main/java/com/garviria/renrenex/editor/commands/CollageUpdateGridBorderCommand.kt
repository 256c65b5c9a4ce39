/*
 * Changes the border size of a collage's grid and reverses that change, each time assigning a
 * modified copy back to collage.grid. A single float stands for the whole border and is passed as
 * both arguments to setBorderSizes. Merging, scribing and restoring follow the same before/after
 * pattern as the other update commands, with the floats stored directly.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage

class CollageUpdateGridBorderCommand(
    borderSize1: Float,
    borderSize2: Float
) : CollageCommand() {

    private val oldBorderSize: Float = borderSize1
    private val newBorderSize: Float = borderSize2

    override fun doo(collage: Collage) {
        collage.grid = collage.grid.copy().apply {
            setBorderSizes(newBorderSize, newBorderSize)
        }
    }

    override fun undo(collage: Collage) {
        collage.grid = collage.grid.copy().apply {
            setBorderSizes(oldBorderSize, oldBorderSize)
        }
    }

    override fun isAbleToMerge(otherCommand: CollageCommand):Boolean =
        otherCommand is CollageUpdateGridBorderCommand

    /**
     * Combines the first command's old size with the other command's new size; for example, 2→4
     * merged with 4→6 gives 2→6.
     */
    override fun merge(otherCommand: CollageCommand): CollageCommand {
        otherCommand as CollageUpdateGridBorderCommand
        return CollageUpdateGridBorderCommand(oldBorderSize, otherCommand.newBorderSize)
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", this.javaClass.name)
        writer.writeFloat(PROPERTY_BEFORE, oldBorderSize)
        writer.writeFloat(PROPERTY_AFTER, newBorderSize)
    }

    companion object {

        private const val PROPERTY_BEFORE = "before"
        private const val PROPERTY_AFTER = "after"

        fun restoreFrom(reader: PropertyReader): CollageUpdateGridBorderCommand {
            // Each !! throws if its key is absent, so only data written by scribe can be restored.
            val before = reader.readFloat(PROPERTY_BEFORE)!!
            val after = reader.readFloat(PROPERTY_AFTER)!!
            return CollageUpdateGridBorderCommand(before, after)
        }
    }
}
