package resourceids2

/**
 * Whether the trim-video preview plays or stands still.
 */
enum class PlayState {
    PLAY,
    PAUSE,
}
