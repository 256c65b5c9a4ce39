/*
 * Applies resource-defined percent widths to the watermark image and to its tap area. Each
 * fraction is read from a float dimen resource and written as matchConstraintPercentWidth, which
 * ConstraintLayout honours only when the view's width is match-constraint. Both views must have
 * ConstraintLayout params, or the unchecked casts throw ClassCastException.
 */
package com.garviria.renrenex.sharemenu

import android.content.res.Resources
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.garviria.renrenex.google_beta.R

object WatermarkLayoutHelper {

    fun applyWatermarkWidth(
        resources: Resources,
        watermarkImage: View,
        watermarkClickable: View
    ) {
        val watermarkPercentageWidth =
            ResourcesCompat.getFloat(resources, R.dimen.watermark_collage_width_percent)
        val watermarkLayoutParams: ConstraintLayout.LayoutParams =
            watermarkImage.layoutParams as ConstraintLayout.LayoutParams
        watermarkLayoutParams.matchConstraintPercentWidth = watermarkPercentageWidth
        // Reassigning the params makes the view request a new layout.
        watermarkImage.layoutParams = watermarkLayoutParams

        val watermarkClickablePercentageWidth =
            ResourcesCompat.getFloat(resources, R.dimen.watermark_clickable_collage_width_percent)
        val watermarkClickableLayoutParams: ConstraintLayout.LayoutParams =
            watermarkClickable.layoutParams as ConstraintLayout.LayoutParams
        watermarkClickableLayoutParams.matchConstraintPercentWidth =
            watermarkClickablePercentageWidth
        watermarkClickable.layoutParams = watermarkClickableLayoutParams
    }
}
