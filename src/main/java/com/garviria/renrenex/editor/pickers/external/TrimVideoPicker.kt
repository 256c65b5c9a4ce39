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

/**
 * Opens the trim editor for one video scrap, records the new range and mute state, and reports a
 * trim event.
 */
class TrimVideoPicker(
    drasaLorWidget: DrasaLorWidget,
    private val scrapWidget: VideoScrapWidget
) : EditorPicker<VideoSegment, TimeRange>(drasaLorWidget), Scribable {

    private val videoModel: VideoScrapModel = scrapWidget.videoScrap

    companion object {
        /**
         * Returns null if the saved id is missing or unmatched; the cast throws for a non-video
         * scrap widget.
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
        channel().results().subscribeUntil(lifecycle()) { result ->
            val isTrimChanged = videoModel.videoModel.startTime != result.startTime
                    || videoModel.videoModel.endTime != result.endTime

            // Every value is sent as a string, and the durations are the time values divided by
            // 1000.
            editorWidget().eventSender.sendVideoTrimmedEvent(
                initDurationSec = (result.originalTimeMs / 1000).toString(),
                isTrimChanged = isTrimChanged.toString(),
                finalDurationSec = ((result.endTime - result.startTime) / 1000).toString(),
                isSoundOn = (!result.mute).toString(),
            )

            val updateVideoModelCommand = ScrapUpdateVideoModelCommand(
                scrapWidget.scrapId,
                videoModel.videoModel.startTime,
                videoModel.videoModel.endTime,
                videoModel.videoModel.isMute,
                result.startTime,
                result.endTime,
                result.mute
            )

            // This is the VideoSegment built by createState, so hasOtherUnmutedVideo reflects the
            // collage as it was when the picker started.
            val video = channel().request() as VideoSegment
            // When another video already plays sound and this one is to be unmuted, a mute command
            // is added as well.
            if (video.hasOtherUnmutedVideo && !result.mute) {
                val muteCommand = ScrapMuteExecutor.FACTORY.createMuteCommand(editorWidget(), scrapWidget.scrapId)
                addCommand(muteCommand)
            }

            updateVideoModelCommand.doo(editorWidget().collage)
            addCommand(updateVideoModelCommand)

            stop()
        }
        channel().cancellation().subscribeUntil(lifecycle()) {
            stop()
        }
    }

    /**
     * hasOtherUnmutedVideo is true when at least one other scrap is counted as unmuted.
     */
    override fun createState(): VideoSegment = VideoSegment(
        videoModel = videoModel.videoModel.source,
        startTime = videoModel.videoModel.startTime,
        endTime = videoModel.videoModel.endTime,
        loop = videoModel.videoModel.isMute,
        hasOtherUnmutedVideo = countOtherScraps(editorWidget(), scrapWidget.scrapId) > 0,
        initMute = scrapWidget.isEnabled
    )

    override fun scribe(s: PropertyWriter) {
        s.writeString("scrapId", scrapWidget.scrapId)
    }
}
