package com.garviria.renrenex.editor.pickers.external

/**
 * An external video segment that will be added to the video collage.
 *
 * @param sourceUrl The url of the video segment.
 * @param startTime The start time of the segment in the video.
 * @param endTime The end time of the segment in the video.
 * @param isMute True to have the segment being muted.
 */
class VideoSegment(
    val sourceUrl: String,
    val startTime: Int,
    val endTime: Int,
    val isMute: Boolean,
    val hasOtherUnMutedVideo: Boolean,
    val isSourceUrlAvailable: Boolean
)
