package com.garviria.widget.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * A horizontal slider: a track, the span between the start (or the centre, for a range through
 * zero) and the thumb, the thumb, and the displayed value above the thumb. Dragging reports the
 * value to the listener, after the interceptor (e.g. snapping) has transformed it.
 */
class CBSliderBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val thumbRadius = 10f * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 3f * density
        strokeCap = Paint.Cap.ROUND
        color = Color.LTGRAY
    }
    private val spanPaint = Paint(trackPaint).apply { color = Color.rgb(0x4F, 0xC3, 0xC4) }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12f * density
        textAlign = Paint.Align.CENTER
        color = Color.DKGRAY
    }

    private var mapping: SliderMapping = LinearSliderMapping(1f)
    private var minValue = 0f
    private var maxValue = 1f
    private var displayRange: IntRange? = null
    private var interceptor: ViewValueTransform? = null
    private var onValueChanged: (Float) -> Unit = {}
    private var thumbPosition = 0
    private var value = 0f

    /** Left limit of the thumb centre, in px. */
    val sliderLeft: Int
        get() = (paddingLeft + thumbRadius).roundToInt()

    /** Right limit of the thumb centre, in px. */
    val sliderRight: Int
        get() = (width - paddingRight - thumbRadius).roundToInt()

    /** Start of a range that slides from the left end; the linear mapping covers 0..(end - start). */
    private val mappingOffset: Float
        get() = if (minValue < 0f) 0f else minValue

    private val touchHandler = SliderTouchHandler(this).apply {
        valueListener = { position ->
            thumbPosition = position
            val raw = mapping.positionToValue(position, sliderLeft, sliderRight) + mappingOffset
            value = interceptor?.transform(this@CBSliderBarView, raw) ?: raw
            onValueChanged(value)
            invalidate()
        }
    }

    /**
     * The values the slider outputs, from [start] to [end]. A range through zero slides from the
     * centre (e.g. -1..1); otherwise it slides from the left end.
     */
    fun setRange(end: Float, start: Float) {
        minValue = start
        maxValue = end
        mapping = if (start < 0f) CenteredSliderMapping(start, end) else LinearSliderMapping(end - start)
        placeThumb()
    }

    /** The numbers shown above the thumb: the value range mapped onto [range]. */
    fun setDisplayValueRange(range: IntRange) {
        displayRange = range
        invalidate()
    }

    fun setValue(value: Float) {
        this.value = value
        placeThumb()
    }

    fun setOnValueChanged(listener: (Float) -> Unit) {
        onValueChanged = listener
    }

    fun setSliderValueInterceptor(transform: ViewValueTransform) {
        interceptor = transform
    }

    private fun placeThumb() {
        if (sliderRight > sliderLeft) {
            thumbPosition = mapping.valueToPosition(value - mappingOffset, sliderLeft, sliderRight)
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        placeThumb()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean =
        isEnabled && touchHandler.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (sliderRight <= sliderLeft) return
        val cy = height - paddingBottom - thumbRadius
        canvas.drawLine(sliderLeft.toFloat(), cy, sliderRight.toFloat(), cy, trackPaint)
        val spanStart = mapping.lowerClamp(thumbPosition, sliderLeft, sliderRight)
        val spanEnd = mapping.upperClamp(thumbPosition, sliderLeft, sliderRight)
        canvas.drawLine(spanStart.toFloat(), cy, spanEnd.toFloat(), cy, spanPaint)
        canvas.drawCircle(thumbPosition.toFloat(), cy, thumbRadius, thumbPaint)
        canvas.drawCircle(thumbPosition.toFloat(), cy, thumbRadius, spanPaint.apply { style = Paint.Style.STROKE })
        spanPaint.style = Paint.Style.FILL
        displayRange?.let { range ->
            val fraction = if (maxValue == minValue) 0f else (value - minValue) / (maxValue - minValue)
            val shown = (range.first + fraction * (range.last - range.first)).roundToInt()
            canvas.drawText(shown.toString(), thumbPosition.toFloat(), cy - thumbRadius * 1.5f, textPaint)
        }
    }
}
