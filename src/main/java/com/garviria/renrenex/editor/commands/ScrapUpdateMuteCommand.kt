/*
 * Records a change to a video scrap's mute flag so it can be applied, reverted, written out,
 * rebuilt and folded with later changes to the same scrap. doo saves the current flag in
 * previousMuted before replacing the scrap's video model with a copy, and undo reads that saved
 * flag back. merge carries the earliest saved flag into the combined command, so a run of changes
 * undoes to the state before the first one.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel

/**
 * Command to update the mute state of the scrap.
 */
data class ScrapUpdateMuteCommand(
    val videoScrapId: String,
    val muted: Boolean,
) : CollageCommand() {
    /**
     * Null until doo has run on a video scrap. scribe does not write it, so a command rebuilt by
     * restoreFrom starts without it.
     */
    private var previousMuted: Boolean? = null

    override fun doo(collage: Collage) {
        // Missing scraps and scraps that are not video scraps are skipped, and then previousMuted
        // stays unset.
        val scrap = collage.getScrap(videoScrapId) as? VideoScrapModel ?: return
        previousMuted = scrap.videoModel.isMute
        val videoModel = scrap.videoModel
            .copy(isMute = muted)
        scrap.videoModel = videoModel
    }

    /**
     * Undo restores the mute state seen before doo; without one, it writes the opposite of muted
     * and assumes doo flipped the state.
     */
    override fun undo(collage: Collage) {
        val scrap = collage.getScrap(videoScrapId) as? VideoScrapModel ?: return
        val videoModel = scrap.videoModel
            .copy(isMute = previousMuted ?: !muted)
        scrap.videoModel = videoModel
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString(COMMAND_CLASS_NAME, ScrapUpdateMuteCommand::class.java.name)
        writer.writeString(SCRAP_ID, videoScrapId)
        writer.writeBoolean(MUTED, muted)
    }

    override fun isAbleToMerge(otherCommand: CollageCommand): Boolean {
        return otherCommand is ScrapUpdateMuteCommand
                && this.videoScrapId == otherCommand.videoScrapId
    }

    override fun merge(otherCommand: CollageCommand): CollageCommand {
        otherCommand as ScrapUpdateMuteCommand
        // The merged command keeps this command's saved flag. For example, a command that saw
        // false and set true, merged with one that sets false, becomes a command that sets false
        // and undoes to false.
        return ScrapUpdateMuteCommand(this.videoScrapId, otherCommand.muted)
            .also { it.previousMuted = this.previousMuted }
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdateMuteCommand {
            val scrapId = reader.readString(SCRAP_ID)!!
            val muted = reader.readBoolean(MUTED)!!
            return ScrapUpdateMuteCommand(scrapId, muted)
        }

        private const val COMMAND_CLASS_NAME = "CommandClassName"
        private const val SCRAP_ID = "scrapId"
        private const val MUTED = "muted"
    }
}
