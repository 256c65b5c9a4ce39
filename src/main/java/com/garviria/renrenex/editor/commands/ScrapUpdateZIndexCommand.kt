/*
 * Records a change to a scrap's z value so the editor can apply, revert and store it. doo and undo
 * replace the scrap's positioning with a copy in which only z differs. Both do nothing if the id
 * is not found. scribe stores the values under the keys before and after, and restoreFrom must
 * read those same keys.
 */
package com.garviria.renrenex.editor.commands

import androidx.annotation.Keep
import com.garviria.common.CBPositioning
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage

@Keep
class ScrapUpdateZIndexCommand constructor(
    private val scrapId: String,
    private val beforeZIndex: Int,
    val afterZIndex: Int
) : CollageCommand() {

    override fun doo(collage: Collage) {
        val scrap = collage.getScrap(scrapId) ?: return
        val positioning = scrap.positioning
        val afterPositioning = positioning.copy(z = afterZIndex)
        scrap.positioning = afterPositioning
    }

    /**
     * Equality covers all three values, so two separately created commands for the same scrap with
     * the same before and after z compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrapUpdateZIndexCommand) return false

        if (scrapId != other.scrapId) return false
        if (beforeZIndex != other.beforeZIndex) return false
        if (afterZIndex != other.afterZIndex) return false

        return true
    }

    /**
     * Combines the same three values that equals compares, multiplying by 31 at each step, so
     * equal commands share a hash.
     */
    override fun hashCode(): Int {
        var result = scrapId.hashCode()
        result = 31 * result + beforeZIndex.hashCode()
        result = 31 * result + afterZIndex.hashCode()
        return result
    }

    override fun scribe(writer: PropertyWriter) {
        val className = this::class.java.name
        writer.writeString("CommandClassName", className)
        writer.writeString("scrapId", scrapId)
        writer.writeInt("before", beforeZIndex)
        writer.writeInt("after", afterZIndex)
    }

    override fun toString(): String {
        return "ScrapUpdateZIndexCommand(scrapId=$scrapId, beforeZIndex=$beforeZIndex, afterZIndex=$afterZIndex)"
    }

    /**
     * Sets z to the recorded before value rather than reversing a difference. With before 2 and
     * after 5, undo gives z 2 whatever z is at that moment.
     */
    override fun undo(collage: Collage) {
        val scrap = collage.getScrap(scrapId) ?: return
        val positioning = scrap.positioning
        val beforePositioning = positioning.copy(z = beforeZIndex)
        scrap.positioning = beforePositioning
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdateZIndexCommand {
            return ScrapUpdateZIndexCommand(
                reader.readString("scrapId")!!,
                reader.readInt("before")!!,
                reader.readInt("after")!!,
            )
        }
    }
}
