/*
 * Records a change to one image scrap's cutout crop so it can be applied, reverted and saved: doo
 * sets newCrop, undo restores oldCrop, and scribe and restoreFrom carry both crops as JSON under
 * the "before" and "after" keys.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.common.CBCrop
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

class ScrapUpdateCutoutCropCommand(
	private val scrapId: String,
	private val oldCrop: CBCrop?,
	private val newCrop: CBCrop?,
) : CollageCommand() {

	companion object {
		/**
		 * A missing "scrapId" makes !! throw a NullPointerException, but a missing "before" or
		 * "after" gives a null crop.
		 */
		fun restoreFrom(reader: PropertyReader): ScrapUpdateCutoutCropCommand {
			return ScrapUpdateCutoutCropCommand(
				oldCrop = reader.readString("before")?.let {
					CollageCommand.cbModelTranslator.fromJson<CBCrop>(it, CBCrop::class.java)
				},
				newCrop = reader.readString("after")?.let {
					CollageCommand.cbModelTranslator.fromJson<CBCrop>(it, CBCrop::class.java)
				},
				scrapId = reader.readString("scrapId")!!,
			)
		}
	}

	override fun scribe(writer: PropertyWriter) {
		writer.writeString("CommandClassName", ScrapUpdateCutoutCropCommand::class.java.name)
		writer.writeString("scrapId", scrapId)

		// A null crop writes no key. For example, if oldCrop is null, only "after" is stored, and
		// undo on the restored command sets the crop back to null.
		oldCrop?.let {
			writer.writeString("before", CollageCommand.cbModelTranslator.toJson(it))
		}
		newCrop?.let {
			writer.writeString("after", CollageCommand.cbModelTranslator.toJson(it))
		}
	}

	override fun doo(collage: Collage) {
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		imageScrap.crop = newCrop
	}

	override fun undo(collage: Collage) {
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		imageScrap.crop = oldCrop
	}
}
