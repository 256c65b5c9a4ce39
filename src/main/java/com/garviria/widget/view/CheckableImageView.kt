/*
 * Keeps a checked flag that feeds both the drawable state, through state_checked, and the drawn
 * border, and can set the measured height from the width. Border colour and width, the indicator
 * and the corner radius only repaint, while a new aspect ratio asks for a new layout.
 */
package com.garviria.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that can be checked: a checked view draws a border (and, when the indicator is on, a
 * filled dot in its top-right corner). With an aspect ratio set, the height follows the width.
 */
open class CheckableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {

    private var checked = false
    private var checkIndicatorEnabled = true
    private var aspectRatio: Float? = null
    private var cornerRadius = 0f
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.rgb(0x27, 0xAA, 0xFF)
        strokeWidth = 2f * resources.displayMetrics.density
    }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val rect = RectF()

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked == checked) return
        this.checked = checked
        refreshDrawableState()
        invalidate()
    }

    override fun toggle() {
        isChecked = !checked
    }

    fun setCheckIndicatorEnabled(enabled: Boolean) {
        checkIndicatorEnabled = enabled
        invalidate()
    }

    fun setCheckedBorderColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }

    fun setCheckedBorderWidth(width: Int) {
        // Taken as pixels, unlike the 2 dp default.
        borderPaint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setRoundCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    /** Width divided by height; null measures as a plain image view. */
    fun setAspectRatio(ratio: Float?) {
        // An unchanged ratio skips the relayout.
        if (aspectRatio == ratio) return
        aspectRatio = ratio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val ratio = aspectRatio ?: return
        if (ratio <= 0f) return
        // Replaces the height super measured: a measured width of 300 px with ratio 1.5 gives 200
        // px; ratios of zero or less keep super's size.
        setMeasuredDimension(measuredWidth, (measuredWidth / ratio).toInt())
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one spare slot, which the checked state fills; setChecked calls
        // refreshDrawableState so state_checked selectors follow the flag.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) mergeDrawableStates(state, CHECKED_STATE)
        return state
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!checked) return
        val half = borderPaint.strokeWidth / 2f
        // Inset by half the stroke so the border stays inside the view's bounds.
        rect.set(half, half, width - half, height - half)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint)
        if (checkIndicatorEnabled) {
            indicatorPaint.color = borderPaint.color
            val r = 6f * resources.displayMetrics.density
            // A dot in the border's colour with a 6 dp radius, its centre two radii in from the
            // right and top: at density 2, r is 12 px and the centre is at (width - 24, 24).
            canvas.drawCircle(width - r * 2f, r * 2f, r, indicatorPaint)
        }
    }

    private companion object {
        val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
    }
}
