/*
 * Records moving one scrap to another frame slot number as an undoable command: doo applies the
 * after slot and undo the before slot, both through setFrameSlotNumberObserved. Any two slot
 * commands on the same scrap can merge, and merge uses the inherited createdTime and coveredTime
 * to choose which before slot and which after slot survive. Equality and hashing cover only the
 * scrap id and both slots, not the timestamps.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage

class ScrapUpdateSlotCommand(
    private val scrapId: String,
    slot1: Int,
    slot2: Int
) : CollageCommand() {

    private val beforeSlot = slot1
    private val afterSlot = slot2

    override fun doo(collage: Collage) {
        collage.getScrap(scrapId)?.setFrameSlotNumberObserved(afterSlot)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrapUpdateSlotCommand) return false

        if (scrapId != other.scrapId) return false
        if (beforeSlot != other.beforeSlot) return false
        if (afterSlot != other.afterSlot) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scrapId.hashCode()
        result = 31 * result + beforeSlot.hashCode()
        result = 31 * result + afterSlot.hashCode()
        return result
    }

    /**
     * Unlike a chain of sizes, no matching of slots is required here; the scrap id alone decides.
     */
    override fun isAbleToMerge(otherCommand: CollageCommand): Boolean {
        return otherCommand is ScrapUpdateSlotCommand && scrapId == otherCommand.scrapId
    }

    override fun merge(otherCommand: CollageCommand): CollageCommand {
        require(otherCommand is ScrapUpdateSlotCommand && scrapId == otherCommand.scrapId)

        val otherUpdateSlotCommand = otherCommand

        var newBeforeSlot = beforeSlot
        var newCreateTime = createdTime
        // The earlier-created command supplies the before slot, and when both createdTime values
        // are equal the other command's slot wins.
        if (createdTime >= otherUpdateSlotCommand.createdTime) {
            newBeforeSlot = otherUpdateSlotCommand.beforeSlot
            newCreateTime = otherUpdateSlotCommand.createdTime
        }

        var newAfterSlot = afterSlot
        var newCoveredTime = coveredTime
        // The later-covered command supplies the after slot, with ties again going to the other;
        // e.g. this created 5, covered 8, slots 1→2 and the other created 9, covered 12, slots 2→3
        // give 1→3 with created 5 and covered 12.
        if (coveredTime <= otherUpdateSlotCommand.coveredTime) {
            newAfterSlot = otherUpdateSlotCommand.afterSlot
            newCoveredTime = otherUpdateSlotCommand.coveredTime
        }

        val command = ScrapUpdateSlotCommand(scrapId, newBeforeSlot, newAfterSlot)
        // The chosen timestamps are set on the result so that a further merge compares them by the
        // same rules.
        command.createdTime = newCreateTime
        command.coveredTime = newCoveredTime
        return command
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", ScrapUpdateSlotCommand::class.java.name)
        writer.writeString("scrapId", scrapId)
        writer.writeInt("before", beforeSlot)
        writer.writeInt("after", afterSlot)
    }

    override fun toString(): String {
        return "ScrapUpdateSlotCommand(scrapId=$scrapId, slot1=$beforeSlot, slot2=$afterSlot)"
    }

    override fun undo(collage: Collage) {
        collage.getScrap(scrapId)?.setFrameSlotNumberObserved(beforeSlot)
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdateSlotCommand {
            val scrapId = reader.readString("scrapId")!!
            // Both slot keys must yield a value, or !! throws NullPointerException.
            val beforeSlot = reader.readInt("before")!!
            val afterSlot = reader.readInt("after")!!

            return ScrapUpdateSlotCommand(scrapId, beforeSlot, afterSlot)
        }
    }
}
