package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.renrenex.doodle.data.SketchModel

/**
 * Swaps a sketch scrap's SketchModel. doo and undo do nothing when scrapId is missing or names a
 * scrap that is not a PCSketchScrapModel.
 */
class ScrapUpdateSketchCommand(
        private val scrapId: String,
        sketch1: SketchModel,
        sketch2: SketchModel
) : CollageCommand() {

    private val oldSketch = sketch1.copy()
    private val newSketch = sketch2.copy()

    override fun doo(collage: Collage) {
        val sketchScrap = collage.getScrap(scrapId) as? PCSketchScrapModel ?: return
        sketchScrap.updateSketch(newSketch)
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", ScrapUpdateSketchCommand::class.java.name)
        writer.writeString("scrapId", scrapId)
        // Both sketches are stored as JSON strings under "before" and "after", the keys fromReader
        // parses back.
        writer.writeString("before", cbModelTranslator.toJson(oldSketch))
        writer.writeString("after", cbModelTranslator.toJson(newSketch))
    }

    override fun undo(collage: Collage) {
        val sketchScrap = collage.getScrap(scrapId) as? PCSketchScrapModel ?: return
        sketchScrap.updateSketch(oldSketch)
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdateSketchCommand {
            // Parsing always uses the V6 versioned adapter, whatever collage version is being
            // edited.
            val gson = CollageRoot.versionedTypeAdapterGson(CollageRoot.VersionEnum.V6)

            val scrapId = reader.readString("scrapId")!!
            val before = gson.fromJson(reader.readString("before"), SketchModel::class.java)
            val after = gson.fromJson(reader.readString("after"), SketchModel::class.java)

            return ScrapUpdateSketchCommand(scrapId, before, after)
        }
    }
}
