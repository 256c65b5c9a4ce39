/*
 * Records one change of a text scrap's background color as a collage command that can be applied,
 * undone, merged with a neighbouring change and written to properties. doo and undo each copy the
 * scrap's current textModel with afterColor or beforeColor swapped in. isAbleToMerge gates merge,
 * which folds two changes that share an endpoint color into one. scribe and the companion's
 * restoreFrom use the same property keys, so a key renamed in one must be renamed in the other.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.model.collage.scrap.TexturableColor

class ScrapUpdateTextBGColorCommand(
    val scrapId: String,
    val beforeColor: TexturableColor,
    val afterColor: TexturableColor
) : CollageCommand() {
    /**
     * When scrapId is absent or names a scrap that is not a TextScrapModel, the as? cast yields
     * null and the command does nothing; undo behaves the same way.
     */
    override fun doo(collage: Collage) {
        (collage.getScrap(scrapId) as? TextScrapModel)?.run {
            // Only backgroundColor is replaced; the text, font and the rest come from the scrap as
            // it stands now, not from when the command was built.
            textModel = textModel.copy(backgroundColor = afterColor)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrapUpdateTextBGColorCommand) return false

        if (scrapId != other.scrapId) return false
        if (beforeColor != other.beforeColor) return false
        return afterColor == other.afterColor
    }

    override fun hashCode(): Int {
        var result = scrapId.hashCode()
        result = 31 * result + beforeColor.hashCode()
        result = 31 * result + afterColor.hashCode()
        return result
    }

    /**
     * Mergeable when both commands target the same scrap and their colors chain in either
     * direction, such as red to blue followed by blue to green.
     */
    override fun isAbleToMerge(otherCommand: CollageCommand): Boolean {
        if (otherCommand is ScrapUpdateTextBGColorCommand
            && scrapId == otherCommand.scrapId
            && (afterColor == otherCommand.beforeColor
                    || beforeColor == otherCommand.afterColor)
        ) return true
        return false
    }

    override fun merge(otherCommand: CollageCommand): CollageCommand {
        otherCommand as ScrapUpdateTextBGColorCommand
        // Chain the two color changes in whichever order they connect
        val (bC, aC) = if (afterColor == otherCommand.beforeColor) {
            Pair(beforeColor, otherCommand.afterColor)
        } else if (beforeColor == otherCommand.afterColor) {
            Pair(otherCommand.beforeColor, afterColor)
        } else {
            // Reached only for a pair that isAbleToMerge would have rejected.
            throw IllegalArgumentException("ScrapUpdateTextBGColorCommand cannot be merged")
        }

        return ScrapUpdateTextBGColorCommand(scrapId, bC, aC)
    }

    override fun scribe(writer: PropertyWriter) {
        writer.run {
            writeString(
                "CommandClassName",
                ScrapUpdateTextBGColorCommand::class.java.name
            )
            writeString("scrapId", scrapId)
            writeInt("beforeBackgroundColor", beforeColor.color)
            writeString("beforeBackgroundTexture", beforeColor.textureUrl)
            writeInt("afterBackgroundColor", afterColor.color)
            writeString("afterBackgroundTexture", afterColor.textureUrl)
        }
    }

    override fun toString(): String =
        "ScrapUpdateTextBGColorCommand(" +
                "scrapId=$scrapId, " +
                "beforeColor=$beforeColor, " +
                "afterColor=$afterColor" +
                ")"

    override fun undo(collage: Collage) {
        (collage.getScrap(scrapId) as? TextScrapModel)?.run {
            textModel = textModel.copy(backgroundColor = beforeColor)
        }
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdateTextBGColorCommand {
            reader.run {
                // scrapId and both color ints must be present or !! throws, while the texture
                // strings may be absent and reach TexturableColor.create as null.
                val scrapId = readString("scrapId")!!
                val beforeColor = readInt("beforeBackgroundColor")!!
                val beforeTexture = readString("beforeBackgroundTexture")
                val afterColor = readInt("afterBackgroundColor")!!
                val afterTexture = readString("afterBackgroundTexture")

                return ScrapUpdateTextBGColorCommand(
                    scrapId,
                    TexturableColor.create(beforeTexture, beforeColor),
                    TexturableColor.create(afterTexture, afterColor)
                )
            }
        }
    }
}
