/*
 * Creates the slider bar view for the slider tool window, passing no attribute set and the
 * slider-window text appearance style.
 */
package com.garviria.renrenex.photoeffect.view.toolwindow

import android.content.Context
import com.garviria.renrenex.photoeffect.R
import com.garviria.widget.view.CBSliderBarView

internal object CBSliderBarViewFactory : (Context) -> CBSliderBarView {
    override fun invoke(context: Context): CBSliderBarView {
        return CBSliderBarView(context, null, R.style.CBTextAppearance_SliderWindow)
    }
}
