/*
 * Builds a new GestureDetector2 on each call, using the main looper and the view context's
 * ViewConfiguration; the four float arguments are passed as given.
 */
package com.garviria.renrenex.doodle.view

import android.os.Looper
import android.view.ViewConfiguration
import gesture.GestureDetector2

internal class TouchConfigProvider(private val view: SketchView) : () -> GestureDetector2 {
    override fun invoke(): GestureDetector2 {
        return GestureDetector2(
            Looper.getMainLooper(),
            ViewConfiguration.get(view.context),
            10f, 10f, -1f, -1f
        )
    }
}
