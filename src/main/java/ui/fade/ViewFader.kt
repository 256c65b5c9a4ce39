package ui.fade

import android.view.View

fun crossFade(horizontalView: View, verticalView: View, percent: Float) {
    // Negative percent leaves both views as they are.
    if (percent < 0) return

    // The horizontal view fades out and is then hidden; the vertical view fades in.
    applyFade(horizontalView, percent, false)
    applyFade(verticalView, percent, true)
}

/**
 * Fades [view] over the first 30% of [percent]: in when [isShowOnFull], otherwise out and then hidden.
 */
fun applyFade(view: View, percent: Float, isShowOnFull: Boolean) {
    if (percent < 0) return

    val threshold = 0.3f

    if (isShowOnFull) {
        if (percent in 0f..threshold) {
            // Halfway through the threshold, percent 0.15 gives alpha 0.5.
            view.alpha = percent / threshold
            view.visibility = View.VISIBLE
        } else {
            view.alpha = 1f
            view.visibility = View.VISIBLE
        }
    }
    else {
        if (percent in 0f..threshold) {
            view.alpha = 1 - percent / threshold
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }
}

/**
 * The fades above under one name, for the callers that write `ViewFader.crossFade(...)`.
 */
object ViewFader {
    fun crossFade(fadeOutView: View, fadeInView: View, percent: Float) =
        ui.fade.crossFade(fadeOutView, fadeInView, percent)

    /**
     * [useInverse] fades [targetView] in as [fraction] grows, instead of out.
     */
    fun applyFade(targetView: View, fraction: Float, useInverse: Boolean) =
        ui.fade.applyFade(targetView, fraction, useInverse)
}
