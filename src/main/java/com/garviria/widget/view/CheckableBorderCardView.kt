/*
 * Holds a checked flag and, while it is set, strokes the card's rounded outline after the children
 * have drawn; changing the flag redraws the card, and setting the same value again does nothing.
 */
package com.garviria.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.Checkable
import androidx.cardview.widget.CardView

/**
 * A card that can be checked: a checked card draws a border along its rounded edge, over its
 * content.
 */
class CheckableBorderCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr), Checkable {

    private var checked = false
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        color = Color.rgb(0x27, 0xAA, 0xFF)
    }
    private val borderRect = RectF()

    init {
        setWillNotDraw(false)
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked == checked) return
        this.checked = checked
        invalidate()
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!checked) return
        // Inset by half the stroke so the whole line stays inside the view: a 2 dp stroke at
        // density 3 is 6 px wide, so its centre line sits 3 px in.
        val inset = borderPaint.strokeWidth / 2f
        borderRect.set(inset, inset, width - inset, height - inset)
        canvas.drawRoundRect(borderRect, radius, radius, borderPaint)
    }
}
