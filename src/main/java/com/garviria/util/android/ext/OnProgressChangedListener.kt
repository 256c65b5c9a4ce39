package com.garviria.util.android.ext

/**
 * Progress updates, flagged with whether the user caused them.
 */
fun interface OnProgressChangedListener {
    /**
     * Notification that the progress level has changed.
     *
     * @param progress The current progress level.
     * @param fromUser `true` if the progress change was initiated by the user.
     */
    fun onProgressChanged(progress: Int, fromUser: Boolean)
}
