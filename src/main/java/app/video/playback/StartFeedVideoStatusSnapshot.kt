/*
 * Captures playback progress, zero by default, and the last rendered frame, which may be null.
 */
package app.video.playback

import android.graphics.Bitmap

data class StartFeedVideoStatusSnapshot(
    val progress: Int = 0,
    val lastRenderedFrame: Bitmap? = null
)
