/*
 * Applies and reverses a change to a slideshow scrap's configuration. doo and undo find the scrap
 * by id and assign the new or old configuration only when it is a SlideshowScrap. Other scrap
 * types, or a missing id, change nothing. scribe stores the id and both configurations as JSON,
 * and restoreFrom parses them back before constructing the command.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import slideshow.SlideshowConfiguration
import slideshow.SlideshowScrap

/**
 * Swaps a slideshow scrap's configuration: oldConfiguration is the state before the change,
 * newConfiguration the state after.
 */
internal class ScrapUpdateConfigurationCommand(
        private val scrapId: String,
        private val oldConfiguration: SlideshowConfiguration,
        private val newConfiguration: SlideshowConfiguration
) : CollageCommand() {

    override fun doo(collage: Collage) {
        val scrap = collage.getScrap(scrapId)
        if (scrap is SlideshowScrap) {
            scrap.configuration = newConfiguration
        }
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", ScrapUpdateConfigurationCommand::class.java.name)
        writer.writeString(KEY_SCRAP_ID, scrapId)
        // Both configurations are required constructor arguments, so both keys are always written.
        writer.writeString(KEY_BEFORE, cbModelTranslator.toJson(oldConfiguration))
        writer.writeString(KEY_AFTER, cbModelTranslator.toJson(newConfiguration))
    }

    override fun undo(collage: Collage) {
        val scrap = collage.getScrap(scrapId)
        if (scrap is SlideshowScrap) {
            scrap.configuration = oldConfiguration
        }
    }

    companion object {
        private const val KEY_SCRAP_ID = "scrapId"
        private const val KEY_BEFORE = "before"
        private const val KEY_AFTER = "after"

        fun restoreFrom(reader: PropertyReader): ScrapUpdateConfigurationCommand {
            // Each configuration is parsed only if its key yields a string. The !! at construction
            // then throws when either one is null, so a partial record fails here rather than
            // later in doo.
            val beforeValue = reader.readString(KEY_BEFORE)?.let {
                cbModelTranslator.fromJson(it, SlideshowConfiguration::class.java)
            }
            val afterValue = reader.readString(KEY_AFTER)?.let {
                cbModelTranslator.fromJson(it, SlideshowConfiguration::class.java)
            }
            return ScrapUpdateConfigurationCommand(
                    reader.readString(KEY_SCRAP_ID)!!,
                    beforeValue!!,
                    afterValue!!
            )
        }
    }
}
