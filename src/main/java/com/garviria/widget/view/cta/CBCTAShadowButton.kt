/*
 * Wraps a CBCTAButton in a rounded CardView to give it a shadow chosen from ShadowStyle. The inner
 * button is built from the same XML attributes, while this view reads only the shadow type. From
 * the chosen style it sets an outline provider and a card elevation.
 */
package com.garviria.widget.view.cta

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams

import com.garviria.util.android.ext.dpToPxFloat

import cta.style.CornerOutlineProvider
import cta.style.ShadowStyle

import res.SlidingLayoutStyleable

class CBCTAShadowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    val ctaButton: CBCTAButton = CBCTAButton(context, attrs)
    private var shadowTypeIndex = 0

    init {
        // The inner view takes its id from the shared attrs, so the id is cleared to avoid two
        // views sharing one.
        ctaButton.id = View.NO_ID
        // The radius is set before setShadowType so that the outline provider is built with it.
        radius = 50.dpToPxFloat()
        addView(ctaButton)

        ctaButton.isVisible = true

        context.obtainStyledAttributes(
            attrs,
            SlidingLayoutStyleable.ctaButton,
            defStyleAttr,
            0 // defStyleRes
        ).apply {
            try {
                setupStyledAttributes(this)
            } finally {
                recycle()
            }
        }
    }

    private fun createOutlineProvider(
        verticalShift: Int
    ): CornerOutlineProvider = CornerOutlineProvider(radius, verticalShift)

    private fun matchButtonSize() {
        ctaButton.updateLayoutParams {
            width = LayoutParams.MATCH_PARENT
            height = LayoutParams.MATCH_PARENT
        }
    }

    private fun setupStyledAttributes(typedArray: TypedArray) = with(typedArray) {
        // This is the only place shadowTypeIndex is written, so later resets always restore the
        // XML style.
        shadowTypeIndex = getInt(SlidingLayoutStyleable.shadowType, 0)

        matchButtonSize()
        setShadowType(ShadowStyle.entries[shadowTypeIndex])
    }

    /**
     * Because every touch is intercepted, clicks are handled by this card and its listeners rather
     * than the inner button.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Keep touch events from reaching the inner button.
        return true
    }

    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        // Restores the XML shadow style after the background changes, even if setShadowType or
        // setOutlineBackground picked another style since.
        setShadowType(ShadowStyle.entries[shadowTypeIndex])
    }

    /**
     * Sets a custom outline background for the button, replacing any existing background.
     * If the button's current shadow style has a vertical shift, it also updates the shadow
     * to `ShadowStyle.OUTLINE`.
     *
     * @param color The color resource ID to be used for the background outline.
     */
    fun setOutlineBackground(color: Int) {
        // Any style with a vertical shift is swapped for OUTLINE, but the stored index keeps the
        // XML value.
        if (ShadowStyle.entries[shadowTypeIndex].yShift != 0) {
            setShadowType(ShadowStyle.OUTLINE)
        }
        ctaButton.background = ctaButton.createOutlineBackground(
            color = color,
            strokeWidthInPx = ctaButton.strokeWidth
        )
    }

    fun setShadowType(shadowType: ShadowStyle) {
        outlineProvider = createOutlineProvider(shadowType.yShift)
        // The elevation comes from the style's cornerRadius value, and the outline uses the card
        // radius shifted by yShift.
        cardElevation = shadowType.cornerRadius
    }
}
