/*
 * Records the replacement of a text scrap's string as a command that calls setText with the new
 * string on doo and with the old string on undo. Any two updates to the same scrap merge, and
 * scribe and restoreFrom share the keys scrapId, beforeText and afterText.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.google.gson.Gson

class ScrapUpdateTextCommand(val scrapId: String, val beforeText: String, val afterText: String) : CollageCommand() {
    /**
     * Does nothing when the id is missing or the scrap is not a TextScrapModel.
     */
    override fun doo(collage: Collage) {
        (collage.getScrap(scrapId) as? TextScrapModel)?.setText(afterText)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrapUpdateTextCommand) return false

        if (scrapId != other.scrapId) return false
        if (beforeText != other.beforeText) return false
        return afterText == other.afterText
    }

    override fun hashCode(): Int {
        var result = scrapId.hashCode()
        result = 31 * result + beforeText.hashCode()
        result = 31 * result + afterText.hashCode()
        return result
    }

    /**
     * Unlike the background color command, no text endpoints are compared; a matching scrapId is
     * enough.
     */
    override fun isAbleToMerge(otherCommand: CollageCommand): Boolean =
        otherCommand is ScrapUpdateTextCommand && scrapId == otherCommand.scrapId

    /**
     * Keeps this command's beforeText and the other's afterText, so "a" to "ab" merged with "ab"
     * to "abc" yields "a" to "abc"; the result spans both edits only when otherCommand is the
     * later change.
     */
    override fun merge(otherCommand: CollageCommand): CollageCommand =
        ScrapUpdateTextCommand(
            scrapId,
            beforeText,
            (otherCommand as ScrapUpdateTextCommand).afterText
        )

    override fun scribe(writer: PropertyWriter) {
        writer.run {
            writeString(
                "CommandClassName",
                ScrapUpdateTextCommand::class.java.name
            )
            writeString("scrapId", scrapId)
            writeString("beforeText", beforeText)
            writeString("afterText", afterText)
        }
    }

    override fun toString(): String =
        "ScrapUpdateTextCommand(" +
                "scrapId=$scrapId, " +
                "beforeText=$beforeText, " +
                "afterText=$afterText" +
                ")"

    override fun undo(collage: Collage) {
        (collage.getScrap(scrapId) as? TextScrapModel)?.setText(beforeText)
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdateTextCommand {
            reader.run {
                val gson = Gson()
                // Each !! throws a NullPointerException if its key was not written.
                return ScrapUpdateTextCommand(
                    readString("scrapId")!!,
                    readString("beforeText")!!,
                    readString("afterText")!!
                )
            }
        }
    }
}
