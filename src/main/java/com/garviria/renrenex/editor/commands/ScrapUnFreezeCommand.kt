/*
 * Mirrors freezing: doo clears the scrap's frozen flag and undo sets it, looking the scrap up by
 * id each time. Only the id is persisted, under the scrapId key.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage

internal class ScrapUnFreezeCommand(private val scrapId: String) : CollageCommand() {
    override fun doo(collage: Collage) {
        collage.getScrap(scrapId)?.isFrozen = false
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", ScrapUnFreezeCommand::class.java.name)
        writer.writeString(KEY_SCRAP_ID, scrapId)
    }

    override fun undo(collage: Collage) {
        // Undo always sets true whatever the flag was before, and if no scrap has this id the safe
        // call does nothing.
        collage.getScrap(scrapId)?.isFrozen = true
    }

    companion object {
        private const val KEY_SCRAP_ID = "scrapId"

        fun restoreFrom(reader: PropertyReader): ScrapUnFreezeCommand {
            val scrapId = reader.readString(KEY_SCRAP_ID)!!
            return ScrapUnFreezeCommand(scrapId)
        }
    }
}
