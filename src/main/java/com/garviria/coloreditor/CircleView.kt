/*
 * Draws a filled circle in one colour, read from the color styleable attribute (white by default)
 * and changeable later through color, which repaints the view.
 */
package com.garviria.coloreditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class CircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    /**
     * Must stay below paint, because the color setter writes into paint, which would still be null
     * if this block ran first.
     */
    init {
        initAttributes(context, attrs, defStyleAttr)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.CircleView, defStyleAttr, 0).run {
            color = getColor(R.styleable.CircleView_color, Color.WHITE)
            recycle()
        }
    }

    var color: Int
        get() = paint.color
        set(value) {
            paint.color = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // Radius is half the width, centred at (radius, radius); a 48 px wide view draws radius 24
        // at (24, 24).
        val radius = width / 2.0f
        canvas.drawCircle(radius, radius, radius, paint)
    }
}
