/*
 * Records the swap of a text scrap's entire TextModel, so one command captures changes to text,
 * font, colors, border, alignment, bending and kerning together. doo and undo assign afterText or
 * beforeText wholesale, replacing any field-level edits made to the scrap in between. scribe
 * flattens each model into eleven properties under before and after prefixes, storing the font as
 * Gson JSON and each TexturableColor as an int plus a texture string. restoreFrom reads those same
 * keys back and rebuilds both models. Commands on the same scrap merge without their models being
 * compared.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.model.collage.scrap.TexturableColor
import com.garviria.renrenex.model.gson.FontModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import collage.orderedPair

class ScrapUpdateTextModelCommand(
    val scrapId: String,
    val beforeText: TextModel,
    val afterText: TextModel
) : CollageCommand() {

    /**
     * Created on the first scribe call and reused afterwards; restoreFrom builds its own Gson
     * because the companion has no instance.
     */
    private val gson by lazy { Gson() }

    /**
     * As with the other scrap commands, an unknown id or a non-text scrap leaves the collage
     * unchanged.
     */
    override fun doo(collage: Collage) {
        (collage.getScrap(scrapId) as? TextScrapModel)?.textModel = afterText
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrapUpdateTextModelCommand) return false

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

    override fun isAbleToMerge(otherCommand: CollageCommand): Boolean {
        return otherCommand is ScrapUpdateTextModelCommand && scrapId == otherCommand.scrapId
    }

    /**
     * orderedPair, given the other command, supplies A and B, and the merged command runs from A's
     * beforeText to B's afterText, so which of the two counts as earlier is decided by
     * orderedPair.
     */
    override fun merge(otherCommand: CollageCommand): CollageCommand {
        val (A, B) = orderedPair(
            otherCommand as ScrapUpdateTextModelCommand
        )
        return ScrapUpdateTextModelCommand(
            scrapId,
            A.beforeText,
            B.afterText
        )
    }

    override fun scribe(writer: PropertyWriter) {
        writer.run {
            writeString(
                "CommandClassName",
                ScrapUpdateTextModelCommand::class.java.name
            )
            writeString("scrapId", scrapId)

            // Each TextModel becomes eleven properties whose names must match the reads in
            // restoreFrom one for one; the before and after blocks differ only in prefix.
            writeString("beforeText", beforeText.text)
            // The font is stored as JSON text, so FontModel must stay Gson-serializable for
            // restoreFrom to parse it back.
            writeString("beforeTextFont", gson.toJson(beforeText.font))
            // A TexturableColor is not written as a single property: its color int and textureUrl
            // go under separate keys and are rejoined with TexturableColor.create on restore.
            writeInt("beforeTextColor", beforeText.color.color)
            writeString("beforeTextColorTexture", beforeText.color.textureUrl)
            writeInt("beforeBackgroundColor", beforeText.backgroundColor.color)
            writeString("beforeBackgroundTexture", beforeText.backgroundColor.textureUrl)
            writeBoolean("beforeTextHasBorder", beforeText.hasBorder)
            writeInt("beforeTextBorderColor", beforeText.borderColor)
            writeString("beforeTextAlignment", beforeText.alignment)
            writeFloat("beforeTextBending", beforeText.bending)
            writeFloat("beforeTextKerning", beforeText.kerning)

            writeString("afterText", afterText.text)
            writeString("afterTextFont", gson.toJson(afterText.font))
            writeInt("afterTextColor", afterText.color.color)
            writeString("afterTextColorTexture", afterText.color.textureUrl)
            writeInt("afterBackgroundColor", afterText.backgroundColor.color)
            writeString("afterBackgroundTexture", afterText.backgroundColor.textureUrl)
            writeBoolean("afterTextHasBorder", afterText.hasBorder)
            writeInt("afterTextBorderColor", afterText.borderColor)
            writeString("afterTextAlignment", afterText.alignment)
            writeFloat("afterTextBending", afterText.bending)
            writeFloat("afterTextKerning", afterText.kerning)
        }
    }

    override fun toString(): String =
        "ScrapUpdateTextModelCommand(" +
                "scrapId=$scrapId, " +
                "beforeText=$beforeText, " +
                "afterText=$afterText" +
                ")"

    override fun undo(collage: Collage) {
        (collage.getScrap(scrapId) as? TextScrapModel)?.textModel = beforeText
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdateTextModelCommand {
            reader.run {
                val gson = Gson()

                val scrapId = readString("scrapId")!!

                val beforeTextContent = readString("beforeText")!!
                // Gson's fromJson returns null for a null input string, so a missing font key
                // surfaces as a NullPointerException from the trailing !!; the TypeToken gives
                // FontModel as the target type.
                val beforeTextFont = gson.fromJson<FontModel>(
                    readString("beforeTextFont"),
                    object : TypeToken<FontModel>() {}.type
                )!!
                val beforeTextColor = readInt("beforeTextColor")!!
                // Texture strings are the only reads without !!, so they may come back null and
                // are passed on to TexturableColor.create that way.
                val beforeTextTexture = readString("beforeTextColorTexture")
                val beforeBackColor = readInt("beforeBackgroundColor")!!
                val beforeBackTexture = readString("beforeBackgroundTexture")
                val beforeHasBorder = readBoolean("beforeTextHasBorder")!!
                val beforeBorderColor = readInt("beforeTextBorderColor")!!
                val beforeAlignment = readString("beforeTextAlignment")!!
                // The float written under the bending key is read back as beforeBendId and passed
                // in the bending position.
                val beforeBendId = readFloat("beforeTextBending")!!
                val beforeKerning = readFloat("beforeTextKerning")!!

                val afterTextContent = readString("afterText")!!
                val afterTextFont = gson.fromJson<FontModel>(
                    readString("afterTextFont"),
                    object : TypeToken<FontModel>() {}.type
                )!!
                val afterTextColor = readInt("afterTextColor")!!
                val afterTextTexture = readString("afterTextColorTexture")
                val afterBackColor = readInt("afterBackgroundColor")!!
                val afterBackTexture = readString("afterBackgroundTexture")
                val afterHasBorder = readBoolean("afterTextHasBorder")!!
                val afterBorderColor = readInt("afterTextBorderColor")!!
                val afterAlignment = readString("afterTextAlignment")!!
                val afterBendId = readFloat("afterTextBending")!!
                val afterKerning = readFloat("afterTextKerning")!!


                // The TextModel arguments are positional, so their order must follow TextModel's
                // constructor: bending and kerning are both floats and several values are ints, so
                // a swap there would still compile and would exchange values without any error.
                return ScrapUpdateTextModelCommand(
                    scrapId,
                    TextModel(
                        beforeTextContent,
                        beforeTextFont,
                        TexturableColor.create(beforeTextTexture, beforeTextColor),
                        TexturableColor.create(beforeBackTexture, beforeBackColor),
                        beforeHasBorder,
                        beforeBorderColor,
                        beforeAlignment,
                        beforeBendId,
                        beforeKerning
                    ),
                    TextModel(
                        afterTextContent,
                        afterTextFont,
                        TexturableColor.create(afterTextTexture, afterTextColor),
                        TexturableColor.create(afterBackTexture, afterBackColor),
                        afterHasBorder,
                        afterBorderColor,
                        afterAlignment,
                        afterBendId,
                        afterKerning
                    )
                )
            }
        }
    }
}
