/*
 * Styles a CBCTAButton: applyStyle picks a CTAButtonConfig for the given ButtonStyle, and the
 * private applyConfig sets its background, alpha, text color and icon tint.
 */
package cta.style

import androidx.core.content.ContextCompat
import com.garviria.util.android.ext.setTextColorRes
import com.garviria.widget.view.cta.CBCTAButton
import androidx.appcompat.content.res.AppCompatResources
import res.ColorRes
import res.DrawableRes

private fun CBCTAButton.applyConfig(config: CTAButtonConfig) {
    background = config.background
    alpha = config.alpha
    textView.setTextColorRes(config.color)
    // The config holds a color resource id, so it is resolved here before it tints the icon.
    imageView.setColorFilter(ContextCompat.getColor(context, config.color))
}

fun CBCTAButton.applyStyle(style: ButtonStyle) {
    val config = when (style) {
        ButtonStyle.Common -> CTAButtonConfig(
            color = ColorRes.ctaText,
            background = AppCompatResources.getDrawable(context, DrawableRes.ctaBackground),
            alpha = 1f
        )
        // Differs from Common only in its text color, with the same background and alpha.
        ButtonStyle.CommonDisabled -> CTAButtonConfig(
            color = ColorRes.ctaTextDisabled,
            background = AppCompatResources.getDrawable(context, DrawableRes.ctaBackground),
            alpha = 1f
        )
    }
    applyConfig(config)
}
