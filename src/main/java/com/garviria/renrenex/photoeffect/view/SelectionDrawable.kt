package com.garviria.renrenex.photoeffect.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A [Drawable] that draws a background with a border, highlighted when selected.
 */
class SelectionDrawable(
    backgroundColor: Int,
    borderColor: Int,
    highlightBackgroundColor: Int,
    highlightBorderColor: Int,
    private val borderSize: Int,
    private val highlightBorderSize: Int,
    borderRadius: Float,
    highlightBorderRadius: Float
) : Drawable() {
    /**
     * The normal and highlight states each have their own fill and stroke paints, and draw picks
     * the pair from selected.
     */
    private val borderPaint = Paint()
    private val highlightBorderPaint = Paint()
    private val backgroundPaint = Paint()
    private val highlightBackgroundPaint = Paint()

    /**
     * Null until the first bounds change, and draw skips drawing while it is null.
     */
    private var path: Path? = null
    private var selected: Boolean = false

    init {
        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderSize.toFloat()
        borderPaint.style = Paint.Style.STROKE
        borderPaint.pathEffect = CornerPathEffect(borderRadius)

        highlightBorderPaint.color = highlightBorderColor
        highlightBorderPaint.strokeWidth = highlightBorderSize.toFloat()
        highlightBorderPaint.style = Paint.Style.STROKE
        highlightBorderPaint.pathEffect = CornerPathEffect(highlightBorderRadius)

        backgroundPaint.color = backgroundColor
        backgroundPaint.style = Paint.Style.FILL

        highlightBackgroundPaint.color = highlightBackgroundColor
        highlightBackgroundPaint.style = Paint.Style.FILL
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updatePath()
    }

    /**
     * Example: bounds 0,0,100,60 with a border size of 2 give a path rectangle of 2,2,98,58. The
     * stroke is centred on the path, so it spans 1 to 3 on each edge.
     */
    private fun updatePath() {
        val rect = RectF(bounds)
        val inset =
            if (selected) highlightBorderSize.toFloat() else borderSize.toFloat()
        // Inset by the stroke width so the border stays inside the bounds
        rect.inset(inset, inset)
        val path = Path()
        path.moveTo(rect.left, rect.top)
        path.lineTo(rect.right, rect.top)
        path.lineTo(rect.right, rect.bottom)
        path.lineTo(rect.left, rect.bottom)
        path.close()
        this.path = path
    }

    fun setSelected(value: Boolean) {
        selected = value
        // The path is rebuilt because the inset depends on which border size is active.
        updatePath()
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val path = path ?: return
        // Fill first and stroke second, so the border is drawn over the background.
        canvas.drawPath(path, if (selected) highlightBackgroundPaint else backgroundPaint)
        canvas.drawPath(path, if (selected) highlightBorderPaint else borderPaint)
    }

    /**
     * Only the border paints take the alpha; the background paints keep their own.
     */
    override fun setAlpha(alpha: Int) {
        borderPaint.alpha = alpha
        highlightBorderPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    /**
     * Reports OPAQUE whatever colours were given.
     */
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
