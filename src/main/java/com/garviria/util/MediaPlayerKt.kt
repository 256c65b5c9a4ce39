/*
 * Seek helpers for MediaPlayer that run a callback once the seek completes; the overloads without
 * a mode use SEEK_CLOSEST.
 */
package com.garviria.util

import android.media.MediaPlayer

fun MediaPlayer.seekAndThenInt(targetProgress: Int, postSeekAction: (() -> Unit)? = null) {
    seekAndThen(targetProgress = targetProgress.toLong(), postSeekAction = postSeekAction)
}

fun MediaPlayer.seekAndThen(targetProgress: Long, postSeekAction: (() -> Unit)?) {
    seekAndThen(targetProgress, MediaPlayer.SEEK_CLOSEST, postSeekAction)
}

/**
 * Seeks with the given mode and runs [postSeekAction] once the seek completes.
 */
fun MediaPlayer.seekAndThen(targetProgress: Long, mode: Int, postSeekAction: (() -> Unit)?) {
    // This replaces any existing seek listener and clears itself first, so the action runs once
    // per seek.
    setOnSeekCompleteListener {
        setOnSeekCompleteListener(null)
        postSeekAction?.invoke()
    }

    seekTo(targetProgress, mode)
}
