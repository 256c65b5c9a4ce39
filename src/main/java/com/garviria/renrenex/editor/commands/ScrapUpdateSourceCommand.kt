/*
 * Records a change to the source URL of an image scrap as an undoable command: doo writes the
 * after URL and undo writes the before URL, and either URL may be null. Each change copies the
 * scrap's image model, sets the URL on the copy and assigns the copy back to the scrap. Two
 * commands with the same scrap id and URLs are equal and hash alike.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

class ScrapUpdateSourceCommand(
        private val scrapId: String, url1: String?, url2: String?
) : CollageCommand() {

    private val beforeUrl = url1
    private val afterUrl = url2

    override fun doo(collage: Collage) {
        // Unknown ids and scraps that are not ImageScrapModel are skipped without any change.
        val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
        // The current image is not changed in place; a modified copy replaces it through the image
        // property.
        val nextImageModel = imageScrap.image.copy()
        nextImageModel.setUrl(afterUrl)
        imageScrap.image = nextImageModel
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrapUpdateSourceCommand) return false

        if (scrapId != other.scrapId) return false
        if (beforeUrl != other.beforeUrl) return false
        if (afterUrl != other.afterUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scrapId.hashCode()
        result = 31 * result + (beforeUrl?.hashCode() ?: 0)
        result = 31 * result + (afterUrl?.hashCode() ?: 0)
        return result
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", ScrapUpdateSourceCommand::class.java.name)
        writer.writeString("scrapId", scrapId)
        // Null URLs are left out of the output rather than written.
        beforeUrl?.let { writer.writeString("before", it) }
        afterUrl?.let { writer.writeString("after", it) }
    }

    override fun toString(): String {
        return "ScrapUpdateSourceCommand(scrapId=$scrapId, url1=$beforeUrl, url2=$afterUrl)"
    }

    override fun undo(collage: Collage) {
        val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
        val nextImageModel = imageScrap.image.copy()
        nextImageModel.setUrl(beforeUrl)
        imageScrap.image = nextImageModel
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdateSourceCommand {
            val scrapId = reader.readString("scrapId")!!
            // Without !!, a before or after key that the reader has no value for is passed on as
            // null, which matches the keys scribe omits.
            val beforeUrl = reader.readString("before")
            val afterUrl = reader.readString("after")

            return ScrapUpdateSourceCommand(scrapId, beforeUrl, afterUrl)
        }
    }
}
