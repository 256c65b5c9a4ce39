/*
 * Sets and reverts the corner roundedness of a collage's grid, reassigning collage.grid to a
 * modified copy on both doo and undo. Consecutive roundness edits merge into one command. The two
 * values round-trip through scribe and restoreFrom as floats under the keys before and after.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage

class CollageUpdateGridCornerCommand(
    private val oldRoundness: Float,
    private val newRoundness: Float
) : CollageCommand() {

    override fun doo(collage: Collage) {
        collage.grid = collage.grid.copy().apply { roundedness = newRoundness }
    }

    override fun undo(collage: Collage) {
        collage.grid = collage.grid.copy().apply { roundedness = oldRoundness }
    }

    override fun isAbleToMerge(otherCommand: CollageCommand): Boolean =
        otherCommand is CollageUpdateGridCornerCommand

    /**
     * Keeps the earliest old value and the latest new value, so a run of edits 0→0.3 and 0.3→0.5
     * becomes 0→0.5 and one undo restores 0.
     */
    override fun merge(otherCommand: CollageCommand): CollageCommand {
        otherCommand as CollageUpdateGridCornerCommand
        return CollageUpdateGridCornerCommand(oldRoundness, otherCommand.newRoundness)
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", this.javaClass.name)
        writer.writeFloat(PROPERTY_BEFORE, oldRoundness)
        writer.writeFloat(PROPERTY_AFTER, newRoundness)
    }

    companion object {

        private const val PROPERTY_BEFORE = "before"
        private const val PROPERTY_AFTER = "after"

        /**
         * Either !! throws when its float is missing.
         */
        fun restoreFrom(reader: PropertyReader): CollageUpdateGridCornerCommand {
            val before = reader.readFloat(PROPERTY_BEFORE)!!
            val after = reader.readFloat(PROPERTY_AFTER)!!
            return CollageUpdateGridCornerCommand(before, after)
        }
    }
}
