package progress

/**
 * One seek bar step: [start] when tracking begins, [changing] while the value moves, neither when
 * tracking ends. Tracking events always come from the user's touch.
 */
data class SeekBarProgressEvent<T>(
    val value: T,
    val fromUser: Boolean,
    val start: Boolean,
    val changing: Boolean
) {
    companion object {
        @JvmStatic
        fun <T> changed(fromUser: Boolean, value: T) = SeekBarProgressEvent(value, fromUser, start = false, changing = true)

        @JvmStatic
        fun <T> startTracking(value: T) = SeekBarProgressEvent(value, fromUser = true, start = true, changing = false)

        @JvmStatic
        fun <T> stopTracking(value: T) = SeekBarProgressEvent(value, fromUser = true, start = false, changing = false)
    }
}
