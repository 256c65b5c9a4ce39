/*
 * Color resource id, background and alpha that applyConfig sets on a button.
 */
package cta.style

import android.graphics.drawable.Drawable

data class CTAButtonConfig(
    val color: Int,
    val background: Drawable?,
    val alpha: Float
)
