/*
 * Inflates the no_internet layout into itself while the view is being constructed, so callers need
 * no extra setup after creating it.
 */
package com.garviria.renrenex.cameraeffect.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.garviria.renrenex.cameraeffect.R

class NoInternetView : FrameLayout {
    private lateinit var inflatedView: View

    //region Constructors
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)
    //endregion

    init {
        inflate(context)
    }

    private fun inflate(context: Context) {
        // With attachToRoot true, inflate returns this frame, not the layout's root.
        inflatedView =
            LayoutInflater.from(context).inflate(R.layout.no_internet, this, true)
    }
}
