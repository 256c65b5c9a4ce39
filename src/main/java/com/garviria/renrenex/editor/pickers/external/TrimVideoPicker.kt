/*
 * Runs an external trim request for one video scrap and applies the returned trim range and mute
 * flag. createInitialState sends the current trim, mute flag and source URL, whether any other
 * scrap is unmuted, and whether the widget is enabled. When a result arrives, onStart first sends
 * a picker-done event. It then mutes other scraps if needed, runs and applies a
 * ScrapUpdateVideoModelCommand, and stops. A completion alone just stops the picker. The scrap id
 * is persisted through scribe and restore.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.editor.commands.ScrapUpdateVideoModelCommand
import com.garviria.renrenex.editor.manipulator.executor.ScrapMuteExecutor
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.VideoScrapWidget
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.util.rxutil.subscribeUntil

class TrimVideoPicker(
    drasaLorWidget: DrasaLorWidget,
    private val scrapWidget: VideoScrapWidget
) : EditorPicker<VideoSegment, TimeRange>(drasaLorWidget), Scribable {

    private val videoModel: VideoScrapModel = scrapWidget.videoScrap

    companion object {
        /**
         * Returns null when no "scrapId" was stored or no widget matches it. The cast throws if
         * the match is not a VideoScrapWidget.
         */
        fun restore(reader: PropertyReader, drasaLorWidget: DrasaLorWidget): TrimVideoPicker? {
            val scrapId = reader.readString("scrapId") ?: return null
            val scrap = drasaLorWidget.collageProvider.scrapWidgets
                .firstOrNull { scrapId == it.scrapId }
                ?: return null

            return TrimVideoPicker(drasaLorWidget, scrap as VideoScrapWidget)
        }

        // Counts the unmuted video scraps other than the target one.
        fun countOtherScraps(drasaLorWidget: DrasaLorWidget, targetScrapId: String?): Int {
            var count = 0
            drasaLorWidget.imageScraps.forEach {
                if (it.id != targetScrapId && !it.videoModel.isMute) {
                    count++
                }
            }
            return count
        }
    }

    override val editorType: EditorRequest.RequestType
        get() = EditorRequest.RequestType.TrimVideo

    override fun onStart() {
        request.result.subscribeUntil(stopSignal) { result ->
            val isTrimChanged = videoModel.videoModel.trimStartMs != result.startTime
                    || videoModel.videoModel.trimEndMs != result.endTime

            // Millisecond values are divided by 1000 to report seconds. trim_time is the length of
            // the chosen range, not its start.
            drasaLorWidget.eventSender.pressVideoPickerDone(
                original_time = (result.originalTimeMs / 1000).toString(),
                trim = isTrimChanged.toString(),
                trim_time = ((result.endTime - result.startTime) / 1000).toString(),
                sound = (!result.isMute).toString(),
            )

            // The old trim and mute values are read before doo runs, so the command holds both the
            // previous and the new state.
            val updateVideoModelCommand = ScrapUpdateVideoModelCommand(
                scrapWidget.scrapId,
                videoModel.videoModel.trimStartMs,
                videoModel.videoModel.trimEndMs,
                videoModel.videoModel.isMute,
                result.startTime,
                result.endTime,
                result.isMute
            )

            val video = request.param
            // Other scraps are muted only when some were unmuted and this scrap ends up with
            // sound. That mute is applied as its own command, before the trim update.
            if (video.hasOtherUnMutedVideo && !result.isMute) {
                val muteCommand = ScrapMuteExecutor.createMuteOthersCommand(drasaLorWidget, scrapWidget.scrapId)
                applyCommand(muteCommand)
            }

            updateVideoModelCommand.doo(drasaLorWidget.collage)
            applyCommand(updateVideoModelCommand)

            stop()
        }
        request.completion.subscribeUntil(stopSignal) {
            stop()
        }
    }

    override fun createInitialState(): VideoSegment = VideoSegment(
        sourceUrl = videoModel.videoModel.sourceUrl,
        startTime = videoModel.videoModel.trimStartMs,
        endTime = videoModel.videoModel.trimEndMs,
        isMute = videoModel.videoModel.isMute,
        hasOtherUnMutedVideo = countOtherScraps(drasaLorWidget, scrapWidget.scrapId) > 0,
        isSourceUrlAvailable = scrapWidget.enabled
    )

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("scrapId", scrapWidget.scrapId)
    }
}
