/*
 * Records a change to the image effects list of one image scrap. scribe writes each non-null list
 * as JSON under "before" or "after", restoreFrom decodes them, and doo and undo install the new or
 * old list.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

class ScrapUpdateEffectsCommand(
	private val scrapId: String,
	private val oldEffects: List<ImageEffect>?,
	private val newEffects: List<ImageEffect>?,
) : CollageCommand() {

	companion object {
		/**
		 * Each list is decoded as an array of ImageEffect, so every element is read as an effect.
		 */
		fun restoreFrom(reader: PropertyReader): ScrapUpdateEffectsCommand {
			return ScrapUpdateEffectsCommand(
				oldEffects = reader.readString("before")?.let {
					// An absent key gives a null list, so doo or undo will set the scrap's effects
					// to null rather than to an empty list.
					CollageCommand.cbModelTranslator.fromJson<Array<ImageEffect>>(it, Array<ImageEffect>::class.java)?.toList()
				},
				newEffects = reader.readString("after")?.let {
					CollageCommand.cbModelTranslator.fromJson<Array<ImageEffect>>(it, Array<ImageEffect>::class.java)?.toList()
				},
				scrapId = reader.readString("scrapId")!!,
			)
		}
	}

	override fun scribe(writer: PropertyWriter) {
		writer.writeString("CommandClassName", ScrapUpdateEffectsCommand::class.java.name)
		writer.writeString("scrapId", scrapId)

		oldEffects?.let {
			writer.writeString("before", CollageCommand.cbModelTranslator.toJson(it))
		}

		newEffects?.let {
			writer.writeString("after", CollageCommand.cbModelTranslator.toJson(it))
		}
	}

	override fun doo(collage: Collage) {
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		// toMutableList gives the scrap a new list on each call, so adding or removing effects on
		// the scrap afterwards leaves this command's stored lists unchanged. The effect objects
		// themselves are shared.
		imageScrap.effects = newEffects?.toMutableList()
	}

	override fun undo(collage: Collage) {
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		imageScrap.effects = oldEffects?.toMutableList()
	}
}
