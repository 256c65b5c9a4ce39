/*
 * Records a change to one image scrap's placeholder flag: doo sets newIsPlaceholder, undo sets
 * oldIsPlaceholder, and scribe and restoreFrom carry both values as booleans under "before" and
 * "after".
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

class ScrapUpdateIsPlaceholderCommand(
	private val scrapId: String,
	private val oldIsPlaceholder: Boolean,
	private val newIsPlaceholder: Boolean,
) : CollageCommand() {

	companion object {
		/**
		 * Unlike the nullable fields in the crop, stencil and effects commands, scribe writes both
		 * flags unconditionally. If either key is still missing, it is read as false.
		 */
		fun restoreFrom(reader: PropertyReader): ScrapUpdateIsPlaceholderCommand {
			return ScrapUpdateIsPlaceholderCommand(
				scrapId = reader.readString("scrapId")!!,
				oldIsPlaceholder = reader.readBoolean("before") ?: false,
				newIsPlaceholder = reader.readBoolean("after") ?: false,
			)
		}
	}

	override fun scribe(writer: PropertyWriter) {
		writer.writeString("CommandClassName", ScrapUpdateIsPlaceholderCommand::class.java.name)
		writer.writeString("scrapId", scrapId)

		writer.writeBoolean("before", oldIsPlaceholder)
		writer.writeBoolean("after", newIsPlaceholder)
	}

	override fun doo(collage: Collage) {
		// Does nothing when the id does not resolve to an ImageScrapModel.
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		imageScrap.isPlaceholder = newIsPlaceholder
	}

	override fun undo(collage: Collage) {
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		imageScrap.isPlaceholder = oldIsPlaceholder
	}
}
