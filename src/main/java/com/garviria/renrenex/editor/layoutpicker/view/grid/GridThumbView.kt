package com.garviria.renrenex.editor.layoutpicker.view.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import com.garviria.common.CBSize
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.util.android.ext.dpToPxFloat
import kotlin.math.min

/**
 * Thumbnail of a grid layout in the layout picker: each slot of the grid drawn as a filled
 * rectangle at the thumbnail's size, inset by the grid's border and rounded by its roundedness.
 * Without a grid (freestyle) the whole thumbnail is one free area. A checked thumbnail is outlined.
 */
class GridThumbView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs), Checkable {

    private var size = CBSize(0, 0)
    private var grid: CollageGridModel? = null
    private var checked = false

    private val slotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.dpToPxFloat()
        color = Color.TRANSPARENT
    }
    private val checkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3.dpToPxFloat()
        color = Color.rgb(0x4F, 0xC3, 0xC4)
    }
    private val rect = RectF()

    fun setSize(size: CBSize) {
        this.size = size
    }

    fun setDebugStrokeColor(color: Int) {
        strokePaint.color = color
    }

    fun setGrid(grid: CollageGridModel?, width: Int, height: Int) {
        this.grid = grid
        size = CBSize(width, height)
    }

    fun refresh(animate: Boolean) {
        invalidate()
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        invalidate()
    }

    override fun toggle() = setChecked(!checked)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (size.width > 0 && size.height > 0) {
            setMeasuredDimension(size.width, size.height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val w = width
        val h = height
        if (w <= 0 || h <= 0) return
        val grid = grid
        if (grid == null || grid.isEmpty()) {
            rect.set(0f, 0f, w.toFloat(), h.toFloat())
            canvas.drawRect(rect, slotPaint)
        } else {
            // The border is a fraction of the canvas width, split between neighbouring slots.
            val inset = grid.borderX * w / 2
            grid.slots.forEach { slot ->
                val bounds = slot.toRect(w, h)
                rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
                val radius = grid.roundedness * min(rect.width(), rect.height()) / 2
                canvas.drawRoundRect(rect, radius, radius, slotPaint)
                canvas.drawRoundRect(rect, radius, radius, strokePaint)
            }
        }
        if (checked) {
            val half = checkPaint.strokeWidth / 2
            rect.set(half, half, w - half, h - half)
            canvas.drawRect(rect, checkPaint)
        }
    }
}
