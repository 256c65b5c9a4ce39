/*
 * Records a change to one image scrap's cutout stencil, in the same way as the crop command: doo
 * assigns newStencil, undo assigns oldStencil, and scribe and restoreFrom round-trip both stencils
 * as JSON under "before" and "after".
 */
package com.garviria.renrenex.editor.commands

import com.garviria.common.CBStencil
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

class ScrapUpdateCutoutShapeCommand(
	private val scrapId: String,
	private val oldStencil: CBStencil?,
	private val newStencil: CBStencil?,
) : CollageCommand() {

	companion object {
		/**
		 * An absent "before" or "after" key decodes to a null stencil, which matches scribe
		 * skipping null values, while an absent "scrapId" throws at !!.
		 */
		fun restoreFrom(reader: PropertyReader): ScrapUpdateCutoutShapeCommand {
			return ScrapUpdateCutoutShapeCommand(
				oldStencil = reader.readString("before")?.let {
					CollageCommand.cbModelTranslator.fromJson<CBStencil>(it, CBStencil::class.java)
				},
				newStencil = reader.readString("after")?.let {
					CollageCommand.cbModelTranslator.fromJson<CBStencil>(it, CBStencil::class.java)
				},
				scrapId = reader.readString("scrapId")!!,
			)
		}
	}

	override fun scribe(writer: PropertyWriter) {
		writer.writeString("CommandClassName", ScrapUpdateCutoutShapeCommand::class.java.name)
		writer.writeString("scrapId", scrapId)

		oldStencil?.let {
			writer.writeString("before", CollageCommand.cbModelTranslator.toJson(it))
		}
		newStencil?.let {
			writer.writeString("after", CollageCommand.cbModelTranslator.toJson(it))
		}
	}

	override fun doo(collage: Collage) {
		// If no scrap has this id, or the scrap is not an ImageScrapModel, the as? cast yields
		// null and the method returns without changing anything.
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		imageScrap.stencil = newStencil
	}

	override fun undo(collage: Collage) {
		val imageScrap = collage.getScrap(scrapId) as? ImageScrapModel ?: return
		imageScrap.stencil = oldStencil
	}
}
