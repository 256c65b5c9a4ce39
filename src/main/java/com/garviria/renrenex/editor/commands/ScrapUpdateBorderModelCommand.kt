/*
 * Swaps a scrap's border between two BorderModel values for undo and redo. doo and undo both look
 * the scrap up by id, require it to be a ScrapHolder, and pass it the after or before model
 * through setScrap. scribe flattens each model into four primitive properties, using before and
 * after key prefixes. restoreFrom reads all eight back with !!, so every key must be present.
 * Because this is a data class, two commands are equal when the id and both models match.
 */
package com.garviria.renrenex.editor.commands

import collage.ScrapHolder
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BorderModel

data class ScrapUpdateBorderModelCommand(
        private val scrapId: String,
        private val before: BorderModel,
        private val after: BorderModel
) : CollageCommand() {

    override fun doo(collage: Collage) {
        // A scrap that is absent or is not a ScrapHolder leaves the collage unchanged.
        val scrap = collage.getScrap(scrapId) as? ScrapHolder ?: return
        scrap.setScrap(after)
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", ScrapUpdateBorderModelCommand::class.java.name)
        writer.writeString(KEY_SCRAP_ID, scrapId)

        before.let {
            // The border type is stored as its jsonValue string and turned back into a type by
            // BorderType.fromJsonValue on restore.
            writer.writeString(KEY_BEFORE_TYPE, it.type.jsonValue)
            writer.writeInt(KEY_BEFORE_COLOR, it.color)
            writer.writeInt(KEY_BEFORE_SHADOW, it.shadow)
            // A null texture URL is written as an empty string so that the key always exists for
            // the non-null read in restoreFrom.
            writer.writeString(KEY_BEFORE_TEXTURE_URL, it.textureUrl ?: "")
        }

        after.let {
            writer.writeString(KEY_AFTER_TYPE, it.type.jsonValue)
            writer.writeInt(KEY_AFTER_COLOR, it.color)
            writer.writeInt(KEY_AFTER_SHADOW, it.shadow)
            writer.writeString(KEY_AFTER_TEXTURE_URL, it.textureUrl ?: "")
        }
    }

    override fun undo(collage: Collage) {
        val scrap = collage.getScrap(scrapId) as? ScrapHolder ?: return
        scrap.setScrap(before)
    }

    companion object {
        private const val KEY_SCRAP_ID = "scrapId"

        private const val KEY_BEFORE_TYPE = "beforeType"
        private const val KEY_BEFORE_COLOR = "beforeColor"
        private const val KEY_BEFORE_SHADOW = "beforeShadow"
        private const val KEY_BEFORE_TEXTURE_URL = "beforeTextureUrl"

        private const val KEY_AFTER_TYPE = "afterType"
        private const val KEY_AFTER_COLOR = "afterColor"
        private const val KEY_AFTER_SHADOW = "afterShadow"
        private const val KEY_AFTER_TEXTURE_URL = "afterTextureUrl"

        fun restoreFrom(reader: PropertyReader): ScrapUpdateBorderModelCommand {
            val scrapId = reader.readString(KEY_SCRAP_ID)!!

            // Both models are rebuilt field by field from the same four keys that scribe wrote,
            // and any missing key throws at its !!.
            val before = BorderModel(
                    type = BorderModel.BorderType.fromJsonValue(reader.readString(KEY_BEFORE_TYPE)!!),
                    color = reader.readInt(KEY_BEFORE_COLOR)!!,
                    shadow = reader.readInt(KEY_BEFORE_SHADOW)!!,
                    textureUrl = reader.readString(KEY_BEFORE_TEXTURE_URL)!!
            )

            val after = BorderModel(
                    type = BorderModel.BorderType.fromJsonValue(reader.readString(KEY_AFTER_TYPE)!!),
                    color = reader.readInt(KEY_AFTER_COLOR)!!,
                    shadow = reader.readInt(KEY_AFTER_SHADOW)!!,
                    textureUrl = reader.readString(KEY_AFTER_TEXTURE_URL)!!
            )

            return ScrapUpdateBorderModelCommand(scrapId, before, after)
        }
    }
}
