/*
 * Records a change to the stock-photo flag on one image scrap's image. doo and undo set
 * newIsStockPhoto or oldIsStockPhoto, scribe writes both booleans every time, and restoreFrom
 * reads a missing one as false.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

class ScrapUpdateIsStockPhotoCommand(
	private val scrapId: String,
	private val oldIsStockPhoto: Boolean,
	private val newIsStockPhoto: Boolean,
) : CollageCommand() {

	companion object {
		fun restoreFrom(reader: PropertyReader): ScrapUpdateIsStockPhotoCommand {
			return ScrapUpdateIsStockPhotoCommand(
				scrapId = reader.readString("scrapId")!!,
				oldIsStockPhoto = reader.readBoolean("before") ?: false,
				newIsStockPhoto = reader.readBoolean("after") ?: false,
			)
		}
	}

	override fun scribe(writer: PropertyWriter) {
		writer.writeString("CommandClassName", ScrapUpdateIsStockPhotoCommand::class.java.name)
		writer.writeString("scrapId", scrapId)

		writer.writeBoolean("before", oldIsStockPhoto)
		writer.writeBoolean("after", newIsStockPhoto)
	}

	override fun doo(collage: Collage) {
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		// The flag is set on the object returned by copy() and then assigned back through the
		// image property, instead of changing imageScrap.image in place.
		val image =  imageScrap.image.copy()
		image.isStockPhoto = newIsStockPhoto
		imageScrap.image = image
	}

	override fun undo(collage: Collage) {
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		// Undo takes the same copy-and-reassign path, so both directions replace the image
		// reference.
		val image =  imageScrap.image.copy()
		image.isStockPhoto = oldIsStockPhoto
		imageScrap.image = image
	}
}
