package com.garviria.renrenex.touch

/**
 * Represents the information collected on a single press event.
 */
data class CPress(
    /**
     * Touch information
     */
    val touch: TouchPoint,
    /**
     * Press starting time (same time base as [CTouchEvent.eventTime])
     */
    val tStart: Long,
    /**
     * Time from start to press as a duration in milliseconds
     */
    val tPress: Long,
    /**
     * Original event
     */
    val rawEvent: CTouchEvent
) {
    /**
     * Lists all four fields, including the whole raw event.
     */
    override fun toString(): String =
        "CPress(touch=$touch, tStart=$tStart, tPress=$tPress, rawEvent=$rawEvent)"
}
