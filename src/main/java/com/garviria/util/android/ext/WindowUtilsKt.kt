package com.garviria.util.android.ext

import android.view.View
import android.view.Window

/**
 * Tell the system to hide important UI components. This just provides a suggestion to the system,
 * and the UI components may not be hidden. However, under several conditions the UI can be hidden.
 */
fun Window?.hideSystemUi() {
    // A null window or decor view makes this a no-op. Sticky immersive lets the bars reappear
    // briefly on swipe.
    this?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
}

fun Window?.setLayoutStable() {
    // This replaces all flags, so any hiding set by hideSystemUi is cleared.
    this?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
}
