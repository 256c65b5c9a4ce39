/*
 * Holds the video track and the optional audio track of a media file, and reads duration, frame
 * rate and size from the video track's MediaFormat on each access.
 */
package app.video

import android.media.MediaFormat
import com.garviria.common.MediaTime

data class VideoInfo(
    val videoTrackInfo: TrackInfo,
    val audioTrackInfo: TrackInfo?
) {

    data class TrackInfo(
        val trackIndex: Int,
        val mime: String,
        val mediaFormat: MediaFormat
    )

    /**
     * Reads the "durationUs" key in microseconds; getLong throws if the format has no such key.
     */
    val duration: MediaTime
        get() = MediaTime.MicroSecond(videoTrackInfo.mediaFormat.getLong("durationUs"))

    val frameRate: Int
        get() = videoTrackInfo.mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE)

    val height: Int
        get() = videoTrackInfo.mediaFormat.getInteger(MediaFormat.KEY_HEIGHT)

    val width: Int
        get() = videoTrackInfo.mediaFormat.getInteger(MediaFormat.KEY_WIDTH)
}
