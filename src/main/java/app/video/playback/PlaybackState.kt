/*
 * Video playback states with grouping flags. `isActive` covers `READY`, `PLAYING` and `PAUSED`, so
 * it excludes `PREPARING` and `DONE`. `isPlayingOrPaused` drops `READY` from that set.
 */
package app.video.playback

enum class PlaybackState {
    PREPARING,
    READY,
    PLAYING,
    DONE,
    PAUSED,
    ;

    val isPlaying: Boolean
        get() = this == PLAYING

    val isReadyOrPaused: Boolean
        get() = this == READY || this == PAUSED

    val isDone: Boolean
        get() = this == DONE

    val isActive: Boolean
        get() = this == READY || this == PLAYING || this == PAUSED

    val isPlayingOrPaused: Boolean
        get() = this == PLAYING || this == PAUSED
}
