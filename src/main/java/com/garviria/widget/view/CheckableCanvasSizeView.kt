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
 * A canvas-size option: draws the frame of a canvas of [aspectRatio] (width over height) inside the
 * view, filled when checked. All options of one list share the aspect ratio range, so their frames
 * are drawn at one scale: on an axis in [SliderThumbMode.OCCUPY] mode a frame fills the view along
 * that axis when it fits; in [SliderThumbMode.SQUEEZE] mode frames shrink together so the most
 * extreme ratio of the range still fits.
 */
class CheckableCanvasSizeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {

    private var checked = false
    private var minAspectRatio = 1f
    private var maxAspectRatio = 1f
    private var widthMode = SliderThumbMode.OCCUPY
    private var heightMode = SliderThumbMode.OCCUPY

    var aspectRatio: Float = 1f
        set(value) {
            field = value
            invalidate()
        }

    var roundCornerRadius: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val density = resources.displayMetrics.density
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
        color = Color.GRAY
    }
    private val checkedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.rgb(0x27, 0xAA, 0xFF)
    }
    private val frame = RectF()

    fun setAspectRatioRange(min: Float, max: Float) {
        minAspectRatio = minOf(min, max)
        maxAspectRatio = maxOf(min, max)
        invalidate()
    }

    fun setSizeModes(widthMode: SliderThumbMode, heightMode: SliderThumbMode) {
        this.widthMode = widthMode
        this.heightMode = heightMode
        invalidate()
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

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = framePaint.strokeWidth
        val availableWidth = width - paddingLeft - paddingRight - 2 * inset
        val availableHeight = height - paddingTop - paddingBottom - 2 * inset
        if (availableWidth <= 0f || availableHeight <= 0f || aspectRatio <= 0f) return

        // The largest frame of this ratio that fits the view.
        var frameHeight = minOf(availableHeight, availableWidth / aspectRatio)
        var frameWidth = frameHeight * aspectRatio
        // Squeezed axes use the scale at which the range's widest (or tallest) ratio fits.
        if (widthMode == SliderThumbMode.SQUEEZE) {
            val widestWidth = availableHeight * maxAspectRatio
            if (widestWidth > availableWidth) {
                val scale = availableWidth / widestWidth
                frameWidth = availableHeight * aspectRatio * scale
                frameHeight = frameWidth / aspectRatio
            }
        }
        if (heightMode == SliderThumbMode.SQUEEZE && minAspectRatio > 0f) {
            val tallestHeight = availableWidth / minAspectRatio
            if (tallestHeight > availableHeight) {
                val scale = availableHeight / tallestHeight
                frameHeight = minOf(frameHeight, availableWidth / aspectRatio * scale)
                frameWidth = frameHeight * aspectRatio
            }
        }
        val left = paddingLeft + inset + (availableWidth - frameWidth) / 2f
        val top = paddingTop + inset + (availableHeight - frameHeight) / 2f
        frame.set(left, top, left + frameWidth, top + frameHeight)
        val radius = roundCornerRadius * density
        if (checked) canvas.drawRoundRect(frame, radius, radius, checkedPaint)
        canvas.drawRoundRect(frame, radius, radius, framePaint)
    }
}
