/*
 * Builds a GestureDetector2 for a PhotoView on the main looper. It passes the view's
 * ViewConfiguration plus touch slop, tap slop and fling velocity limits, read as dimensions from
 * the view's resources.
 */
package com.garviria.renrenex.view

import android.os.Looper
import android.view.ViewConfiguration
import com.garviria.renrenex.google_beta.R
import gesture.GestureDetector2

internal class GestureDetectorFactory(
    val view: PhotoView) : () -> GestureDetector2 {
    override fun invoke() = GestureDetector2(
        Looper.getMainLooper(),
        ViewConfiguration.get(view.context),
        view.resources.getDimension(R.dimen.touch_slop),
        view.resources.getDimension(R.dimen.tap_slop),
        view.resources.getDimension(R.dimen.fling_min_vec),
        view.resources.getDimension(R.dimen.fling_max_vec))
}
