/*
 * Replaces an image scrap's clipping path for undo and redo, holding duplicates of the before and
 * after models. doo assigns after and undo assigns before to the scrap found by id. Both skip
 * scraps that are missing or are not an ImageScrapModel. scribe writes both models as JSON
 * strings, and restoreFrom parses them back and passes them through the constructor again.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

internal class ScrapUpdateClippingPathCommand(
        private val scrapId: String,
        model1: ClippingPathModel,
        model2: ClippingPathModel
) : CollageCommand() {
    // Stores copies of the given models
    private val before: ClippingPathModel? = model1.duplicate()

    private val after: ClippingPathModel? = model2.duplicate()

    override fun doo(collage: Collage) {
        val scrapModel = collage.getScrap(scrapId) as? ImageScrapModel ?: return

        scrapModel.clippingPath = after
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", ScrapUpdateClippingPathCommand::class.java.name)
        writer.writeString(KEY_SCRAP_ID, scrapId)
        // Both keys are written unconditionally, matching restoreFrom, which reads each one with
        // !!.
        writer.writeString(KEY_BEFORE, cbModelTranslator.toJson(before!!))
        writer.writeString(KEY_AFTER, cbModelTranslator.toJson(after!!))
    }

    override fun undo(collage: Collage) {
        val scrapModel = collage.getScrap(scrapId) as? ImageScrapModel ?: return

        scrapModel.clippingPath = before
    }

    companion object {
        private const val KEY_SCRAP_ID: String = "scrapId"

        private const val KEY_BEFORE: String = "before"

        private const val KEY_AFTER: String = "after"

        fun restoreFrom(reader: PropertyReader): ScrapUpdateClippingPathCommand {
            val scrapId = reader.readString(KEY_SCRAP_ID)!!
            val before = cbModelTranslator.fromJson(reader.readString(KEY_BEFORE)!!, ClippingPathModel::class.java)
            val after = cbModelTranslator.fromJson(reader.readString(KEY_AFTER)!!, ClippingPathModel::class.java)

            // Passing the parsed models to the constructor runs duplicate() on them, just as it
            // does for a live edit.
            return ScrapUpdateClippingPathCommand(scrapId, before, after)
        }
    }
}
