/*
 * Wraps one padded image view that fills the frame and, while checked, strokes a rounded outline
 * over it after the children have drawn. Setting the checked flag to a new value refreshes the
 * drawable state and redraws; setting the same value is ignored.
 */
package com.garviria.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

/**
 * A sticker thumbnail that can be checked: [imageView] shows the sticker, and a checked view
 * draws a rounded border around it.
 */
class CheckableStickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Checkable {

    val imageView: ImageView = AppCompatImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    private var checked = false
    private val density = resources.displayMetrics.density
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.rgb(0x4F, 0xC3, 0xC4)
        strokeWidth = 2f * density
    }

    init {
        setWillNotDraw(false)
        // The 4 dp padding keeps the sticker inside the 2 dp border drawn at the view's edge.
        val padding = (4 * density).toInt()
        imageView.setPadding(padding, padding, padding, padding)
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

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

    override fun dispatchDraw(canvas: Canvas) {
        // Children draw first, so the border covers the image.
        super.dispatchDraw(canvas)
        if (!checked) return
        // Half the stroke in, so the full line stays within the view; corners use a fixed 6 dp
        // radius, e.g. 12 px at density 2.
        val inset = borderPaint.strokeWidth / 2
        val radius = 6f * density
        canvas.drawRoundRect(inset, inset, width - inset, height - inset, radius, radius, borderPaint)
    }
}
