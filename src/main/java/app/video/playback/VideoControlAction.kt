/*
 * Video control commands, with a separate value for tapping a video that is already playing.
 */
package app.video.playback

enum class VideoControlAction {
    PLAY,
    PAUSE,
    REPLAY,
    TAP_PLAYING_VIDEO,
}
