/*
 * Converts the trim handles' pixel offsets, together with the slider's scroll, into media times,
 * and nudges them onto video sync frames. TrimSlider writes scrollPosition, while startOffset,
 * endOffset and sliderLimit come from the caller. setFilePath must run before any adjustment,
 * because findSyncTime requires a path and uses the extractor it opens. Time changes go out
 * through the onRangeChanged and onPositionChanged callbacks.
 */
package com.garviria.renrenex.teldario.trimmer

import android.content.Context
import android.media.MediaExtractor
import android.net.Uri
import com.garviria.common.MediaTime
import com.garviria.util.ServiceLocator
import experiment.Experiment
import app.video.VideoInfoReader
import kotlin.math.max
import kotlin.math.min

class TrimPositionMediator(
    private val context: Context,
    private val trimTimeCalculator: TrimTimeCalculator
) {
    var sliderLimit = 0f
    var scrollPosition = 0f
    var startOffset = 0f
    var endOffset = 0f
    var onRangeChanged: (start: MediaTime, end: MediaTime) -> Unit = { _, _ -> }
    var onPositionChanged: (position: MediaTime) -> Unit = {}
    private val mediaExtractor = MediaExtractor()

    private var filePath: String = ""

    private val accurateSeekFeature: Experiment =
        ServiceLocator.get(Experiment::class.java, "video_accurate_seek_rollout")

    val pixelsPerSecond: Float
        get() = trimTimeCalculator.pixelsPerSecond

    /**
     * Both times are measured from the scrolled origin, so scrollPosition must be current before
     * the range is read.
     */
    private val trimRange: Pair<MediaTime, MediaTime>
        get() {
            val start: MediaTime = trimTimeCalculator.positionToTime(scrollPosition + startOffset)
            val end: MediaTime = trimTimeCalculator.positionToTime(scrollPosition + endOffset)
            return start to end
        }

    // Moves the time to a sync frame of the video unless accurate seeking is enabled.
    private fun findSyncTime(time: MediaTime, searchNext: Boolean): MediaTime {
        require(filePath.isNotEmpty())

        return if (accurateSeekFeature.isVariantB) {
            time
        } else {
            // seekTo moves to the nearest sync sample in the chosen direction; sampleTime then
            // reports that sample's time in microseconds.
            mediaExtractor.seekTo(
                time.timeInMicro,
                if (searchNext) MediaExtractor.SEEK_TO_NEXT_SYNC else MediaExtractor.SEEK_TO_PREVIOUS_SYNC
            )
            MediaTime.MicroSecond(mediaExtractor.sampleTime)
        }
    }

    /**
     * The position given here is a scroll position. For example, at 10 px/s with startOffset 50
     * and position 100, the time is 15 s. A previous sync at 12 s gives 120 - 50 = 70, which is
     * never below 0.
     */
    fun getClampedStart(position: Float): Float {
        val startTime: MediaTime = trimTimeCalculator.positionToTime(position + startOffset)
        val clampedTime: MediaTime = findSyncTime(startTime, false)
        return kotlin.math.max(
            trimTimeCalculator.timeToPosition(clampedTime) - startOffset,
            0f
        )
    }

    /**
     * The position given here is a start-handle offset. The start is snapped back to a sync frame
     * and capped at sliderLimit. If that leaves it no more than one second's pixels past
     * startOffset, the result is the next sync after startOffset + 1 s instead.
     */
    fun getStartAdjustment(position: Float): Float {
        if (position == sliderLimit) return sliderLimit

        val startTime: MediaTime = trimTimeCalculator.positionToTime(position + scrollPosition)
        val clampedStartTime: MediaTime = findSyncTime(startTime, false)

        val nextStartTime: MediaTime =
            trimTimeCalculator.positionToTime(startOffset + scrollPosition + pixelsPerSecond)
        val clampedNextTime: MediaTime = findSyncTime(nextStartTime, true)

        val clampedStartPosition: Float =
            min(trimTimeCalculator.timeToPosition(clampedStartTime) - scrollPosition, sliderLimit)
        val clampedEndPosition: Float =
            trimTimeCalculator.timeToPosition(clampedNextTime) - scrollPosition

        // Example at 10 px/s, scroll 0, startOffset 40: a position of 45 snaps to 40, which is
        // within 10, so the next sync (say 6 s) gives 60. A position of 80 that snaps to 75
        // returns 75.
        return when {
            clampedStartPosition - startOffset <= pixelsPerSecond -> when {
                clampedNextTime.isBeginning -> sliderLimit
                else -> clampedEndPosition
            }
            else -> max(clampedStartPosition, 0f)
        }
    }

    /**
     * Snaps the end handle back to the previous sync frame. Example at 10 px/s, endOffset 200: a
     * sync at 18 s gives 180, which is returned. A sync at 19.5 s gives 195, within one second of
     * endOffset, so startOffset is returned.
     */
    fun getEndAdjustment(position: Float): Float {
        if (position == 0f) return 0f

        val endTime = trimTimeCalculator.positionToTime(position + scrollPosition)
        val clampedTime = findSyncTime(endTime, false)
        val clampedEndPosition = trimTimeCalculator.timeToPosition(clampedTime) - scrollPosition

        return when {
            endOffset - clampedEndPosition <= pixelsPerSecond -> startOffset
            else -> max(clampedEndPosition, 0f)
        }
    }

    fun notifyRangeChanged() {
        val range = trimRange
        onRangeChanged(range.first, range.second)
    }

    fun setFilePath(filePath: String) {
        this.filePath = filePath
        mediaExtractor.setDataSource(context, Uri.parse(filePath), null)
        // The !! throws when the file has no video track. The selected track determines which
        // samples findSyncTime sees.
        mediaExtractor.selectTrack(VideoInfoReader.findVideoTrack(mediaExtractor)!!.trackIndex)
    }

    /**
     * The position is relative to the scrolled origin, so the scroll is added before converting.
     */
    fun notifyPositionChanged(position: Float) {
        onPositionChanged(trimTimeCalculator.positionToTime(position + scrollPosition))
    }

    fun release() {
        mediaExtractor.release()
    }
}
