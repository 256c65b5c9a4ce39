package com.garviria.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.garviria.util.android.ext.dpToPxFloat
import res.ColorRes

class DynamicHeightImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    companion object {
        /**
         * These are shared by all instances and computed once, when the companion is first used.
         */
        private val strokeWidth = 3.dpToPxFloat()
        private val cornerRadius = 1.dpToPxFloat()
    }

    private val paint = Paint()

    private var checked = false
    private var aspectRatio = 0f

    init {
        with(paint) {
            style = Paint.Style.STROKE
            color = resources.getColor(ColorRes.border, null)
            strokeWidth = DynamicHeightImageView.strokeWidth
        }
    }

    private fun drawBorder(canvas: Canvas) {
        // The rect is inset by half the stroke because a stroke is centred on its path; a 3dp
        // stroke needs a 1.5dp inset to stay inside the view.
        val rect = RectF(
            strokeWidth / 2, strokeWidth / 2,
            width - strokeWidth / 2, height - strokeWidth / 2
        )
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The border is drawn after super so it lies on top of the image.
        if (checked) drawBorder(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio != 0f) {
            val width = measuredWidth
            // Height is width times ratio, so width 400 and ratio 0.75 give 300. The height from
            // super is discarded, and ratio 0 keeps super's result.
            val height = (width * aspectRatio).toInt()
            setMeasuredDimension(width, height)
        }
    }

    /**
     * Enable or disable border drawing for this view
     */
    fun setChecked(value: Boolean) {
        this.checked = value
        invalidate()
    }

    /**
     * Set the aspect ratio for this image view. The measured height becomes
     * the measured width times this ratio; a layout is requested.
     *
     * @param ratio Floating point value for the aspect ratio
     */
    fun setRatio(ratio: Float) {
        this.aspectRatio = ratio
        requestLayout()
    }
}
