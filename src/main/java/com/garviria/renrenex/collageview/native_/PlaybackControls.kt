/*
 * Declares a playback toggle and two mutable flags for implementers.
 */
package com.garviria.renrenex.collageview.native_

interface PlaybackControls {

    fun setPlaying(playing: Boolean)
    var enablePlayback: Boolean
    var shouldPauseOnStart: Boolean
}
