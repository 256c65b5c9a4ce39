package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

/**
 * Swaps the mask URL of one image scrap; unlike the nullable crop, stencil and effects, neither
 * URL may be null.
 */
data class ScrapUpdateMaskCommand(
	private val scrapId: String,
	private val oldMaskUrl: String,
	private val newMaskUrl: String
) : CollageCommand() {

	companion object {
		fun restoreFrom(reader: PropertyReader): ScrapUpdateMaskCommand {
			return ScrapUpdateMaskCommand(
				scrapId = reader.readString("scrapId")!!,
				oldMaskUrl = reader.readString("before")!!,
				newMaskUrl = reader.readString("after")!!
			)
		}
	}

	override fun scribe(writer: PropertyWriter) {
		writer.writeString("CommandClassName", ScrapUpdateMaskCommand::class.java.name)
		writer.writeString("scrapId", scrapId)
		writer.writeString("before", oldMaskUrl)
		writer.writeString("after", newMaskUrl)
	}

	override fun doo(collage: Collage) {
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		// When the scrap is absent or not an image, nothing is set.
		imageScrap.setMaskUrl(newMaskUrl)
	}

	override fun undo(collage: Collage) {
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		imageScrap.setMaskUrl(oldMaskUrl)
	}
}
