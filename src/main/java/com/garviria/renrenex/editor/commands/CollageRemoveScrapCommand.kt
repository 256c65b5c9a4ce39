/*
 * Records the removal of one scrap from a collage so that it can be reversed: doo removes the held
 * scrap, and undo adds that same instance back. scribe stores the scrap as JSON, using a Gson
 * built for the default collage structure version. restoreFrom parses that JSON with an
 * identically built Gson to rebuild the command, so both sides must use the same version and the
 * same property key.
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

class CollageRemoveScrapCommand(scrapModel: BaseScrapModel) : CollageCommand() {

    private val scrap: BaseScrapModel = scrapModel

    /**
     * Built on first use, so a command that is never scribed never creates this Gson.
     */
    private val gson: Gson by lazy {
        CollageRoot.versionedTypeAdapterGson(CollageRoot.STRUCT_DEFAULT_VERSION)
    }

    override fun undo(collage: Collage) {
        collage.addScrap(scrap)
        logDebugWithTag("[CollageRemoveScrapCommand] undo - ${scrap.id}", "CollageCommand")
    }

    override fun doo(collage: Collage) {
        collage.removeScrap(scrap)
        logDebugWithTag("[CollageRemoveScrapCommand] doo - ${scrap.id}", "CollageCommand")
    }

    override fun toString(): String = super.toString() + " - " + scrap.id

    override fun scribe(writer: PropertyWriter) {
        // Writes the concrete class name first, then the scrap JSON under PROPERTY_SCRAP.
        writer.writeString("CommandClassName", this.javaClass.name)

        // Write scrap as JSON
        val scrapJson = gson.toJson(scrap)
        writer.writeString(PROPERTY_SCRAP, scrapJson)
    }

    companion object {

        private const val PROPERTY_SCRAP = "scrap"

        /**
         * The inverse of scribe: it reads the JSON back from the same key and wraps the parsed
         * scrap in a new command.
         */
        fun restoreFrom(reader: PropertyReader): CollageRemoveScrapCommand {
            val gson = CollageRoot.versionedTypeAdapterGson(CollageRoot.STRUCT_DEFAULT_VERSION)
            val scrapJson = reader.readString(PROPERTY_SCRAP)
            val scrap = gson.fromJson(scrapJson, BaseScrapModel::class.java)
            return CollageRemoveScrapCommand(scrap)
        }
    }
}
