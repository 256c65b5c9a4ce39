/*
 * Records a change to a video scrap's mute flag and trim range so the editor can apply, revert and
 * store it. doo and undo both replace the scrap's video model with a copy that carries either the
 * after values or the before values. scribe writes all seven constructor values under fixed keys,
 * and restoreFrom reads the same keys back in constructor order.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel

class ScrapUpdateVideoModelCommand constructor(
	private val scrapId: String,
    private val beforeStart: Int,
    private val beforeEnd: Int,
    private val beforeMute: Boolean,
    private val afterStart: Int,
    private val afterEnd: Int,
    private val afterMute: Boolean
) : CollageCommand() {

	override fun doo(collage: Collage) {
		// A missing id, or a scrap that is not a VideoScrapModel, makes this a silent no-op. undo
		// behaves the same way.
		val scrap = collage.getScrap(scrapId) as? VideoScrapModel ?: return
        val videoModel = scrap.videoModel
        videoModel.copy(
            isMute = afterMute,
            trimStartMs = afterStart,
            trimEndMs = afterEnd,
        ).let{
            // copy returns a new model, so the scrap changes only once the copy is assigned back.
            // Properties other than mute and trim come from the current model.
            scrap.videoModel = it
        }
	}

	override fun scribe(writer: PropertyWriter) {
		val className = this::class.java.name
		writer.writeString("CommandClassName", className)
		writer.writeString("scrapId", scrapId)
        writer.writeInt("beforeStart", beforeStart)
        writer.writeInt("beforeEnd", beforeEnd)
        writer.writeBoolean("beforeMute", beforeMute)
        writer.writeInt("afterStart", afterStart)
        writer.writeInt("afterEnd", afterEnd)
        writer.writeBoolean("afterMute", afterMute)
	}

	override fun undo(collage: Collage) {
        val scrap = collage.getScrap(scrapId) as? VideoScrapModel ?: return
        val videoModel = scrap.videoModel
        videoModel.copy(
            isMute = beforeMute,
            trimStartMs = beforeStart,
            trimEndMs = beforeEnd,
        ).let{
            scrap.videoModel = it
        }
	}

	companion object {
		/**
		 * Each !! turns a missing value into a NullPointerException. The keys must match those
		 * written in scribe.
		 */
		fun restoreFrom(reader: PropertyReader): ScrapUpdateVideoModelCommand {
			return ScrapUpdateVideoModelCommand(
				reader.readString("scrapId")!!,
                reader.readInt("beforeStart")!!,
                reader.readInt("beforeEnd")!!,
                reader.readBoolean("beforeMute")!!,
                reader.readInt("afterStart")!!,
                reader.readInt("afterEnd")!!,
                reader.readBoolean("afterMute")!!,
			)
		}
	}
}
