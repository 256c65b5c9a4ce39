package com.garviria.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

/**
 * A round swatch: the image (a colour, a texture, a thumbnail) is clipped to a circle, with a
 * thin ring in the unchecked colour, or a thick ring in the checked colour while checked.
 */
class CheckableCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {

    private var checked = false
    private var uncheckedColor = Color.LTGRAY
    private var checkedColor = Color.rgb(0x4F, 0xC3, 0xC4)
    private val density = resources.displayMetrics.density
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val clipPath = Path()

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun setCheckColors(uncheckedColor: Int, checkedColor: Int) {
        this.uncheckedColor = uncheckedColor
        this.checkedColor = checkedColor
        invalidate()
    }

    /** Fills the circle with a diagonal gradient from [startColor] (top left) to [endColor]. */
    fun setGradient(startColor: Int, endColor: Int) {
        setImageDrawable(GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startColor, endColor)))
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

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val ringWidth = (if (checked) 3f else 1f) * density
        val outer = min(cx, cy) - ringWidth / 2
        // While checked, a gap separates the image from the ring.
        val inner = if (checked) outer - ringWidth * 1.5f else outer
        clipPath.reset()
        clipPath.addCircle(cx, cy, inner.coerceAtLeast(0f), Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
        ringPaint.strokeWidth = ringWidth
        ringPaint.color = if (checked) checkedColor else uncheckedColor
        canvas.drawCircle(cx, cy, outer, ringPaint)
    }
}
