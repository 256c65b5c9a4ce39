package com.garviria.widget.view

import android.view.View

/**
 * An interface for transforming the raw value into something suitable for views to draw.
 */
interface ViewValueTransform {
    /**
     * @param view the view to be drawn on
     * @param value the raw value that the slider outputs
     */
    fun transform(view: View, value: Float): Float
}
