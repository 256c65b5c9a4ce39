/*
 * Undoable collage command that adds one scrap model: doo inserts it, undo removes that same
 * instance, and scribe writes it as JSON that restoreFrom parses into a new command. Both sides
 * use CollageRoot's default-version Gson, so writing and reading use the same format.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.util.debug.logDebugWithTag
import com.google.gson.Gson

/**
 * 加一個 Scrap
 *
 * Prop:
 * - scrap: BaseScrapModel json string
 */
class CollageAddScrapCommand(private val scrapModel: BaseScrapModel) : CollageCommand() {
    /**
     * Lazy, so a command that is never scribed builds no Gson.
     */
    private val gson: Gson by lazy { CollageRoot.versionedTypeAdapterGson(CollageRoot.STRUCT_DEFAULT_VERSION) }

    override fun doo(collage: Collage) {
        // This z value marks a scrap that should be placed above the current top one
        if (scrapModel.positioning.z == -1073741824) {
            // The sentinel becomes maxPageIndex + 1, e.g. 5 when the max is 4. Positioning is
            // replaced on the kept model, so a redo after undo finds z is no longer the sentinel
            // and keeps 5.
            scrapModel.positioning = (scrapModel.positioning.copy(
                z = (collage.maxPageIndex + 1)
            ))
        }

        collage.addScrap(scrapModel)
        logDebugWithTag("[CollageAddScrapCommand] doo - ${scrapModel.id}", "CollageCommand")
    }

    override fun undo(collage: Collage) {
        collage.removeScrap(scrapModel)
        logDebugWithTag("[CollageAddScrapCommand] undo - ${scrapModel.id}", "CollageCommand")

    }

    override fun scribe(writer: PropertyWriter) {
        writer.apply {
            writeString("CommandClassName", CollageAddScrapCommand::class.java.name)
            // Stored under "scrap", the key restoreFrom reads back.
            writeString(Property.SCRAP_REP, gson.toJson(scrapModel))
        }
    }

    override fun toString(): String {
        return "${super.toString()} - ${scrapModel.id}"
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): CollageAddScrapCommand {
            val gson = CollageRoot.versionedTypeAdapterGson(CollageRoot.STRUCT_DEFAULT_VERSION)
            val scrapModel = gson.fromJson(reader.readString(Property.SCRAP_REP), BaseScrapModel::class.java)
            return CollageAddScrapCommand(scrapModel)
        }
    }

    private object Property {
        const val SCRAP_REP = "scrap"
    }

}
