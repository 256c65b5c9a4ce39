/*
 * Records re-attaching a sticker scrap to another scrap as an undoable command: doo attaches it to
 * afterId and undo to beforeId. Attaching subscribes the sticker, as a ScrapSource, to an Opt
 * holding the target scrap, then stores the target id in stickTo when the sticker is a
 * BaseScrapModel. The id "not_stick_to_anyone" detaches the sticker by subscribing it to an Opt of
 * null, and that id itself is still stored in stickTo.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.ScrapSource
import com.garviria.util.rxutil.Opt

class ScrapUpdateStickToCommand(
        private val stickerScrapId: String,
        private val beforeId: String,
        private val afterId: String
) : CollageCommand() {

    override fun doo(collage: Collage) {
        // Nothing happens when the id is unknown or the scrap is not a ScrapSource.
        val scrapWithStickerSource = collage.getScrap(stickerScrapId) as? ScrapSource ?: return
        // For any other afterId, Opt wraps the getScrap result, which holds null when no scrap has
        // that id.
        scrapWithStickerSource.subscribe(if (afterId == "not_stick_to_anyone") Opt(null) else Opt(
                collage.getScrap(afterId)))
        (scrapWithStickerSource as? BaseScrapModel)?.stickTo = afterId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrapUpdateStickToCommand) return false

        if (stickerScrapId != other.stickerScrapId) return false
        if (beforeId != other.beforeId) return false
        if (afterId != other.afterId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = stickerScrapId.hashCode()
        result = 31 * result + beforeId.hashCode()
        result = 31 * result + afterId.hashCode()
        return result
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", ScrapUpdateStickToCommand::class.java.name)
        // The sticker id goes under the key scrapId, which restoreFrom reads back into
        // stickerScrapId.
        writer.writeString("scrapId", stickerScrapId)
        writer.writeString("beforeId", beforeId)
        writer.writeString("afterId", afterId)
    }

    override fun toString(): String {
        return "ScrapUpdateStickToCommand(stickerScrapId=$stickerScrapId, beforeId=$beforeId, afterId=$afterId)"
    }

    override fun undo(collage: Collage) {
        val scrapWithStickerSource = collage.getScrap(stickerScrapId) as? ScrapSource ?: return
        scrapWithStickerSource.subscribe(
                if (beforeId == "not_stick_to_anyone") Opt(null) else Opt(collage.getScrap(
                        beforeId)))
        (scrapWithStickerSource as? BaseScrapModel)?.stickTo = beforeId
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdateStickToCommand {
            // All three keys are required, and !! throws NullPointerException if any of them is
            // missing.
            val stickerScrapId = reader.readString("scrapId")!!
            val beforeId = reader.readString("beforeId")!!
            val afterId = reader.readString("afterId")!!
            return ScrapUpdateStickToCommand(stickerScrapId, beforeId, afterId)
        }
    }
}
