package com.garviria.util

import android.media.MediaPlayer
import com.garviria.util.debug.logDebugWithTag

class MediaPlayerSeekQueue {
    /**
     * A seek queue that, while a seek operation is running, keeps only the newest pending seek.
     * The pending seek is executed after the running one completes; earlier pending seeks are dropped.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * True from issuing a seek until its completion callback. While it is set, new requests only
     * overwrite the pending target.
     */
    private var seeking = false
    private var pendingAction: (() -> Unit)? = null
    /**
     * -1 means no pending seek, so a target of -1 is stored but never applied.
     */
    private var pendingProgress: Long = -1L

    private fun applyPendingSeek() {
        if (pendingProgress != -1L) {
            seekTo(pendingProgress, pendingAction)
            pendingProgress = -1L
            pendingAction = null
        }
    }

    fun setMediaPlayer(player: MediaPlayer?) {
        mediaPlayer = player
    }

    fun release() {
        mediaPlayer = null
    }

    fun seekTo(targetProgress: Long, postSeekAction: (() -> Unit)? = null) {
        if (seeking) {
            // If seek operation not completed
            // wait util it completed and use the newest progress
            pendingProgress = targetProgress
            // Any earlier pending target and action are dropped together.
            pendingAction = postSeekAction
        } else {
            seeking = true
            if (mediaPlayer == null) {
                logDebugWithTag(
                    "trying to seek without setup MediaPlayer instance",
                    "MediaPlayerSingleSeekQueue"
                )
                seeking = false
                return
            }

            // don't execute any special action immediately but wait till current seek operation is finished
            mediaPlayer?.seekAndThen(targetProgress) {
                // The action runs before seeking is cleared, and the queued seek starts only
                // afterwards.
                postSeekAction?.invoke()
                seeking = false

                // get the most recent progress and run the pending operation if any
                applyPendingSeek()
            }
        }
    }
}
