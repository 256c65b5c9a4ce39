package com.garviria.renrenex.editor.pickers.external

/**
 * A time range of an external video segment.
 *
 * @param originalTimeMs The original time in milliseconds.
 * @param startTime The start time of the range.
 * @param endTime The end time of the range.
 * @param isMute True to have the range being muted.
 */
class TimeRange(
    val originalTimeMs: Int,
    val startTime: Int,
    val endTime: Int,
    val isMute: Boolean
) {
}
