/*
 * Draws a SelectionDrawable inside the largest rectangle of the given width-to-height ratio that
 * fits the measure spec sizes, anchored at the top left. Changing the selection swaps the drawable
 * to its highlight border.
 */
package com.garviria.renrenex.photoeffect.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import res.ThemeColors
import res.ThemeDimens

class PhotoEffectCropPreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Assigned in init, before anything can measure or draw the view.
     */
    private lateinit var mDrawable: SelectionDrawable

    init {
        initAttributes(attrs)
    }

    /**
     * Requesting a layout makes onMeasure run again with the new ratio, because measuring happens
     * after this setter returns.
     */
    var ratio: Float = 1f
        set(value) {
            requestLayout()
            field = value
        }

    private fun initAttributes(attrs: AttributeSet?) {
        // The same background colour is passed for both states, so only the border changes with
        // the selection.
        val backgroundColor = context.getColor(ThemeColors.cropPreviewBackground)
        val borderColor = context.getColor(ThemeColors.cropPreviewBorder)
        val highlightBorderColor = context.getColor(ThemeColors.cropPreviewHighlightBorder)
        val borderWidth = context.resources.getDimensionPixelSize(ThemeDimens.cropPreviewBorderWidth)
        val highlightBorderWidth = context.resources.getDimensionPixelSize(ThemeDimens.cropPreviewHighlightBorderWidth)
        mDrawable = SelectionDrawable(
            backgroundColor,
            borderColor,
            backgroundColor,
            highlightBorderColor,
            borderWidth,
            highlightBorderWidth,
            borderWidth.toFloat(),
            highlightBorderWidth.toFloat()
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mDrawable.draw(canvas)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Example: width 100, height 80 and ratio 16/9 give heightCorrect 56.25, which fits, so
        // the size is 100x56. With ratio 1 the 100 does not fit in 80, so the size becomes 80x80.
        val heightCorrect = widthSize.div(ratio)
        val (width, height) =
            if (heightCorrect <= heightSize)
                widthSize to heightCorrect.toInt()
            else
                (heightSize * ratio).toInt() to heightSize
        // The drawable's bounds follow the measured size, which rebuilds its path to match.
        mDrawable.setBounds(0, 0, width, height)
        setMeasuredDimension(width, height)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        mDrawable.setSelected(selected)
    }
}
