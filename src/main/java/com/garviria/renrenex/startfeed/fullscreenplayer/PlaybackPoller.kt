/*
 * Refreshes the controller's progress bar and reposts itself after the polling interval. Once the
 * player completes, it calls onPlaybackFinished and stops.
 */
package com.garviria.renrenex.startfeed.fullscreenplayer

class PlaybackPoller internal constructor(
    private val view: FullScreenControllerView,
) : Runnable {
    override fun run() {
        view.updateProgressBar()

        val player = view.controllablePlayer

        if (player.isCompleted()) {
            view.onPlaybackFinished()
        } else {
            view.progressHandler.postDelayed(
                this,
                view.pollingIntervalMillis
            )
        }
    }
}
