package com.garviria.renrenex.touch

/**
 * Represents the information collected on a single tap event (or still-down touch).
 */
data class CTap(
    /**
     * Touch information
     */
    val touch: TouchPoint,
    /**
     * Tap starting time (same time base as [CTouchEvent.eventTime])
     */
    val tStart: Long,
    /**
     * Time from start to up (or null if not up yet) as a duration in milliseconds
     */
    val pressDuration: Long?,
    /**
     * Original event
     */
    val rawEvent: CTouchEvent
) {
    /**
     * This is false while the touch is still down. pressDuration is filled in only once the touch
     * is up.
     */
    fun hasPressDuration(): Boolean = pressDuration != null

    /**
     * Lists all four fields, including the whole raw event and a null duration.
     */
    override fun toString(): String =
        "CTap(touch=$touch, tStart=$tStart, pressDuration=$pressDuration, rawEvent=$rawEvent)"
}
