package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

data class ScrapUpdateRawSourceCommand(
    val scrapId: String,
    val previousUrl: String?,
    val newUrl: String?
) : CollageCommand() {

    override fun doo(collage: Collage) {
        val scrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
        // A null URL sets the reserved raw image to null.
        scrap.setReservedRawImage(newUrl?.let { ImageModel(it, false, false) })
    }

    override fun undo(collage: Collage) {
        val scrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
        scrap.setReservedRawImage(previousUrl?.let { ImageModel(it, false, false) })
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString(COMMAND_CLASS_NAME, ScrapUpdateRawSourceCommand::class.java.name)
        writer.writeString(SCRAP_ID, scrapId)
        // A null URL leaves its key out, and read turns an absent key back into null, so null
        // survives a round trip.
        previousUrl?.let { writer.writeString(BEFORE, it) }
        newUrl?.let { writer.writeString(AFTER, it) }
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdateRawSourceCommand {
            // Only the scrap id is required. Before and after may each be absent.
            val scrapId = reader.readString(SCRAP_ID)!!
            val before = reader.readString(BEFORE)
            val after = reader.readString(AFTER)
            return ScrapUpdateRawSourceCommand(scrapId, before, after)
        }

        private const val COMMAND_CLASS_NAME = "CommandClassName"
        private const val SCRAP_ID = "scrapId"
        private const val BEFORE = "before"
        private const val AFTER = "after"
    }
}
