/*
 * Command that moves a scrap from one parent to another on a collage, and can be reversed. doo
 * writes the next parent ID and undo restores the previous one, each looking the scrap up by ID.
 * scribe and deserialize form a round trip through string fields, and equals and hashCode compare
 * all three IDs.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.CommandWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.Scrap
import serialization.CommandReader

/**
 * A command to set a scrap's parent ID
 *
 * @property scrapId The scrap ID to set the parent ID on
 * @property prevParentId The scrap ID that was the parent before the change
 * @property nextParentId The scrap ID that will be the parent
 */
class ScrapUpdateParentCommand(
    private val scrapId: String,
    private val prevParentId: String?,
    private val nextParentId: String?,
) : CollageCommand() {

    /**
     * If no scrap with this ID is found, the call does nothing; undo behaves the same way.
     */
    override fun doo(collage: Collage) {
        collage.findScrap(scrapId)?.parentId = nextParentId
    }

    override fun undo(collage: Collage) {
        collage.findScrap(scrapId)?.parentId = prevParentId
    }

    override fun scribe(s: CommandWriter) {
        s.put("CommandClassName", ScrapUpdateParentCommand::class.java.name)
        s.put("scrapId", scrapId)
        // A null parent is written as an empty string, which deserialize turns back into null, so
        // an empty-string parent ID would also read back as null.
        s.put("before", prevParentId ?: "")
        s.put("after", nextParentId ?: "")
    }

    companion object {

        fun deserialize(reader: CommandReader): ScrapUpdateParentCommand {
            // A missing key makes the !! throw instead of yielding a command.
            return ScrapUpdateParentCommand(
                scrapId = reader.readString("scrapId")!!,
                prevParentId = reader.readString("before")!!.takeIf(String::isNotEmpty),
                nextParentId = reader.readString("after")!!.takeIf(String::isNotEmpty)
            )
        }
    }

    override fun toString(): String {
        return "ScrapUpdateParentCommand(" +
            "scrapId=$scrapId, " +
            "prevParentId=$prevParentId, " +
            "nextParentId=$nextParentId" +
            ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrapUpdateParentCommand) return false

        if (scrapId != other.scrapId) return false
        if (prevParentId != other.prevParentId) return false
        if (nextParentId != other.nextParentId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scrapId.hashCode()
        // Combines the three IDs with the multiplier 31, using 0 for a null parent, over the same
        // fields equals compares.
        result = result * 31 + (prevParentId?.hashCode() ?: 0)
        result = result * 31 + (nextParentId?.hashCode() ?: 0)
        return result
    }
}
