/*
 * Records a resize of one scrap as an undoable command: doo applies the after size and undo
 * restores the before size, both skipped when the collage has no scrap with that id. Consecutive
 * resizes of the same scrap can collapse into one through isAbleToMerge and merge, which join
 * commands whose sizes chain end to start. scribe writes the scrap id and four floats that
 * restoreFrom reads back into a command with the same sizes.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage

class ScrapUpdateSizeCommand(
        private val scrapId: String,
        private val oldSize: CBSizeF,
        private val newSize: CBSizeF) : CollageCommand() {

    /**
     * The sizes are held as copy() results, and every later comparison and write uses these rather
     * than the constructor arguments.
     */
    private val beforeSize = oldSize.copy()
    private val afterSize = newSize.copy()

    override fun doo(collage: Collage) {
        collage.getScrap(scrapId)?.size = afterSize
    }

    /**
     * Mergeable only when both target the same scrap and one ends where the other starts, in
     * either order; e.g. 10x10→20x20 followed by 20x20→30x30 matches because this after size
     * equals the other's before size.
     */
    override fun isAbleToMerge(otherCommand: CollageCommand): Boolean {
        return otherCommand is ScrapUpdateSizeCommand
                && scrapId == otherCommand.scrapId
                && (afterSize == otherCommand.beforeSize || beforeSize == otherCommand.afterSize)
    }

    override fun merge(otherCommand: CollageCommand): CollageCommand {
        // The cast throws ClassCastException for any other command type, and the else branch
        // throws when neither end matches, so isAbleToMerge is the check that avoids both.
        val otherUpdateSizeCommand = otherCommand as ScrapUpdateSizeCommand
        return when {
            afterSize == otherUpdateSizeCommand.beforeSize -> {
                ScrapUpdateSizeCommand(scrapId, beforeSize, otherUpdateSizeCommand.afterSize)
            }
            // Reverse order: with this command 20x20→30x30 and the other 10x10→20x20, the result
            // runs 10x10→30x30.
            beforeSize == otherUpdateSizeCommand.afterSize -> {
                ScrapUpdateSizeCommand(scrapId, otherUpdateSizeCommand.beforeSize, afterSize)
            }
            else -> throw IllegalArgumentException("Cannot merge these two command.")
        }
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", ScrapUpdateSizeCommand::class.java.name)
        writer.writeString("scrapId", scrapId)
        writer.writeFloat("beforeWidth", beforeSize.width)
        writer.writeFloat("beforeHeight", beforeSize.height)
        writer.writeFloat("afterWidth", afterSize.width)
        writer.writeFloat("afterHeight", afterSize.height)
    }

    override fun undo(collage: Collage) {
        collage.getScrap(scrapId)?.size = beforeSize
    }

    companion object {
        /**
         * Every key is required, since !! throws NullPointerException when the reader has no value
         * for it; CommandClassName is written by scribe but not read here.
         */
        fun restoreFrom(reader: PropertyReader): ScrapUpdateSizeCommand {
            val scrapId = reader.readString("scrapId")!!

            val beforeWidth = reader.readFloat("beforeWidth")!!
            val beforeHeight = reader.readFloat("beforeHeight")!!
            val beforeSize = CBSizeF(beforeWidth, beforeHeight)

            val afterWidth = reader.readFloat("afterWidth")!!
            val afterHeight = reader.readFloat("afterHeight")!!
            val afterSize = CBSizeF(afterWidth, afterHeight)

            return ScrapUpdateSizeCommand(scrapId, beforeSize, afterSize)
        }
    }
}
