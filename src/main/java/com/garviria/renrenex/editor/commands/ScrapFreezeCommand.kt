/*
 * Marks one scrap as frozen and reverses it, finding the scrap by id in the collage on each call.
 * scribe stores only that id, and restoreFrom rebuilds the command from it.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage

internal class ScrapFreezeCommand(private val scrapId: String) : CollageCommand() {
    override fun doo(collage: Collage) {
        collage.getScrap(scrapId)?.isFrozen = true
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", ScrapFreezeCommand::class.java.name)
        writer.writeString(KEY_SCRAP_ID, scrapId)
    }

    override fun undo(collage: Collage) {
        // Undo always sets false rather than restoring the flag's earlier value, and the safe call
        // skips a missing scrap.
        collage.getScrap(scrapId)?.isFrozen = false
    }

    companion object {
        private const val KEY_SCRAP_ID = "scrapId"

        fun restoreFrom(reader: PropertyReader): ScrapFreezeCommand {
            val scrapId = reader.readString(KEY_SCRAP_ID)!!
            return ScrapFreezeCommand(scrapId)
        }
    }
}
