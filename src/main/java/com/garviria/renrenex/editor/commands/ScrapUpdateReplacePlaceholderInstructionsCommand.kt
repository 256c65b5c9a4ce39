/*
 * Replaces the placeholder instruction list of an image scrap and keeps both the old and new lists
 * so the change can be undone. doo and undo assign the stored list as it is, either of which may
 * be null, and skip scraps that are missing or are not image scraps. scribe turns each non-null
 * list into JSON with the shared cbModelTranslator, and restoreFrom parses that JSON back.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction

class ScrapUpdateReplacePlaceholderInstructionsCommand(
    private val scrapId: String,
    private val oldInstructions: List<PlaceholderInstruction>?,
    private val newInstructions: List<PlaceholderInstruction>?
) : CollageCommand() {

    override fun doo(collage: Collage) {
        val scrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
        scrap.placeholderInstructions = newInstructions
    }

    override fun undo(collage: Collage) {
        val scrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
        scrap.placeholderInstructions = oldInstructions
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString(COMMAND_CLASS_NAME, ScrapUpdateReplacePlaceholderInstructionsCommand::class.java.name)
        writer.writeString(SCRAP_ID, scrapId)

        // A null list writes no key, so a missing key stands for a null list on restore.
        oldInstructions?.let {
            writer.writeString(BEFORE, CollageCommand.cbModelTranslator.toJson(it))
        }
        newInstructions?.let {
            writer.writeString(AFTER, CollageCommand.cbModelTranslator.toJson(it))
        }
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdateReplacePlaceholderInstructionsCommand {
            // The JSON is parsed as an array of PlaceholderInstruction, so the elements keep
            // their type, and is then turned into a List.
            val before =
                reader.readString(BEFORE)
                    ?.let { CollageCommand.cbModelTranslator.fromJson(it, Array<PlaceholderInstruction>::class.java)?.toList() }

            // If the key is absent, or if fromJson returns null, this list stays null.
            val after =
                reader.readString(AFTER)
                    ?.let { CollageCommand.cbModelTranslator.fromJson(it, Array<PlaceholderInstruction>::class.java)?.toList() }

            // scrapId is the only required value here, and its !! throws if the key is missing.
            // The two lists may be null.
            return ScrapUpdateReplacePlaceholderInstructionsCommand(
                scrapId = reader.readString(SCRAP_ID)!!,
                oldInstructions = before,
                newInstructions = after
            )
        }

        private const val COMMAND_CLASS_NAME = "CommandClassName"
        private const val SCRAP_ID = "scrapId"
        private const val BEFORE = "before"
        private const val AFTER = "after"
    }
}
