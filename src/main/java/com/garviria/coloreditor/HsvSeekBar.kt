/*
 * Draws a horizontal pill-shaped gradient bar with a round thumb that edits one HSV component of a
 * colour, chosen by type. The colour lives in referenceHsv as three 0–1 numbers, with hue as a
 * fraction of 360°. The reference setters and color feed it from outside and rebuild the gradient
 * from the other two components. Touches go through value, which clamps, stores and reports the
 * change to colorChangeListener. Drawing lays the bar out between thumb-radius insets, then places
 * the thumb, with an optional shadow, at value along that width.
 */
package com.garviria.coloreditor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import com.garviria.util.android.ext.drawWithSavedCanvas
import com.garviria.util.android.ext.dpToPx
import kotlin.math.max

/**
 * Hsv seek bar supports hue, sat, val.
 */
class HsvSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val thumbPaint = Paint().apply {
        style = Paint.Style.FILL
    }

    @get:ColorInt
    var thumbColor: Int = Color.TRANSPARENT
        set(value) {
            thumbPaint.color = value
            field = value
            invalidate()
        }

    /**
     * Radial shadow drawn under the thumb; its radius is set at draw time from thumbRadius.
     */
    private val thumbDrawable: GradientDrawable = GradientDrawable().apply {
        gradientType = GradientDrawable.RADIAL_GRADIENT
        setColors(
            intArrayOf(
                context.getColor(R.color.thumb_shadow_inner),
                context.getColor(R.color.thumb_shadow_outer)
            )
        )
    }

    /**
     * Starts as a single red stop; updateGradients replaces its colours whenever type or a
     * reference component changes.
     */
    private val barDrawable = GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        intArrayOf(Color.RED)
    )

    /**
     * Hue is stored as degrees / 360, so all three slots share the 0–1 range of value; displayHsv
     * is scratch in Color's degree form, overwritten by the color getter and updateGradients.
     */
    private val referenceHsv: FloatArray = floatArrayOf(0f, 0f, 0f)
    private val displayHsv: FloatArray = floatArrayOf(0f, 0f, 0f)

    var type: Int = TYPE_HUE
        /**
         * Which HSV component this bar edits: [TYPE_HUE], [TYPE_SAT] or [TYPE_VAL].
         */
        set(type) {
            // Rejecting other ints here keeps the else branches in value and updateGradients
            // unreachable and keeps referenceHsv[type] in bounds.
            if (type !in VALID_TYPES) {
                throw IllegalArgumentException("invalid type")
            }
            field = type
            updateGradients()
            invalidate()
        }

    fun setReferenceHsv(hsv: FloatArray) {
        // Input hue is in degrees: 270 is stored as 0.75.
        referenceHsv[HSV_HUE] = hsv[HSV_HUE] / 360
        referenceHsv[HSV_SAT] = hsv[HSV_SAT]
        referenceHsv[HSV_VAL] = hsv[HSV_VAL]
        updateGradients()
        invalidate()
    }

    /**
     * Takes the 0–1 hue fraction, not degrees; like the other reference setters it redraws the
     * gradient but never calls the listener, so syncing sibling bars causes no echo.
     */
    var referenceHue: Float
        get() = referenceHsv[HSV_HUE]
        set(hue) {
            referenceHsv[HSV_HUE] = hue
            updateGradients()
            invalidate()
        }

    var referenceSaturation: Float
        get() = referenceHsv[HSV_SAT]
        set(sat) {
            referenceHsv[HSV_SAT] = sat
            updateGradients()
            invalidate()
        }

    var referenceValue: Float
        get() = referenceHsv[HSV_VAL]
        set(value) {
            referenceHsv[HSV_VAL] = value
            updateGradients()
            invalidate()
        }

    @get:Dimension
    var barHeight: Int = 0
        set(value) {
            field = value
            // Size changes alter the measured height, hence a relayout rather than only a redraw.
            requestLayout()
        }

    @get:Dimension
    var thumbRadius: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    var colorChangeListener: ValueChangeListener? = null
    var hasShadow = true
        set(value) {
            field = value
            invalidate()
        }

    var color: Int
        get() {
            // Reading color overwrites the shared displayHsv scratch array.
            displayHsv[HSV_HUE] = referenceHsv[HSV_HUE] * 360
            displayHsv[HSV_SAT] = referenceHsv[HSV_SAT]
            displayHsv[HSV_VAL] = referenceHsv[HSV_VAL]
            return Color.HSVToColor(displayHsv)
        }
        set(value) {
            // A grey such as 0xFF808080 converts to hue 0 and saturation 0, so setting it moves
            // the hue back to red.
            Color.colorToHSV(value, displayHsv)
            referenceHsv[HSV_HUE] = displayHsv[HSV_HUE] / 360
            referenceHsv[HSV_SAT] = displayHsv[HSV_SAT]
            referenceHsv[HSV_VAL] = displayHsv[HSV_VAL]
            updateGradients()
            invalidate()
        }

    var value: Float
        get() = when (type) {
            TYPE_HUE -> referenceHue
            TYPE_SAT -> referenceSaturation
            TYPE_VAL -> referenceValue
            else -> throw IllegalStateException()
        }
        set(value) {
            val inputValue = if (value < 0) {
                0f
            } else if (value > 1) {
                1f
            } else {
                value
            }
            // Indexing by type relies on TYPE_HUE/SAT/VAL equalling HSV_HUE/SAT/VAL; an unchanged
            // value returns without notifying, so dragging past an end fires no repeated
            // callbacks.
            if (referenceHsv[type] == inputValue) {
                // the same value
                return
            }
            // No gradient rebuild here: this bar's gradient depends only on the other two
            // components.
            referenceHsv[type] = inputValue
            notifyColorChange()
            invalidate()
        }

    private val thumbBounds = Rect()
    private val clipPath: Path = Path()

    /**
     * All fields used by the setters are already initialised, and colorChangeListener is still
     * null, so attribute values never reach a listener.
     */
    init {
        initAttributes(context, attrs, defStyleAttr)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.HsvSeekBar, defStyleAttr, 0).run {
            // Type comes first so the gradient branch is right; color precedes value so an
            // explicit value attribute overrides that one component.
            type = getInt(R.styleable.HsvSeekBar_type, TYPE_HUE)
            color = getColor(R.styleable.HsvSeekBar_color, Color.RED)
            barHeight = getDimensionPixelSize(R.styleable.HsvSeekBar_barHeight, 14.dpToPx())
            thumbRadius = getDimensionPixelSize(R.styleable.HsvSeekBar_thumbRadius, 11.dpToPx())
            thumbColor = getColor(R.styleable.HsvSeekBar_thumbColor, Color.WHITE)
            hasShadow = getBoolean(R.styleable.HsvSeekBar_hasShadow, true)
            // -1 marks a missing attribute; only values of 0 or more are applied, and the setter
            // clamps anything above 1.
            val value = getFloat(R.styleable.HsvSeekBar_value, -1f)
            if (value >= 0) {
                this@HsvSeekBar.value = value
            }

            recycle()
        }
    }

    private fun notifyColorChange() {
        colorChangeListener?.onValueChanged(this, type, value, color)
    }

    private fun updateGradients() {
        val barColors = when (type) {
            TYPE_HUE -> {
                // The rainbow ends on red again because hue 0 and 1 (0° and 360°) are the same
                // colour.
                HUE_COLORS
            }
            TYPE_SAT -> {
                // Runs from saturation 0 to 1 at the current hue and value; hue 0.5 (180°) with
                // value 1 gives white to cyan.
                val hue = referenceHue * 360
                displayHsv[HSV_HUE] = hue
                displayHsv[HSV_VAL] = referenceValue

                IntArray(2).also {
                    displayHsv[HSV_SAT] = 0f
                    val startColor = Color.HSVToColor(displayHsv)
                    it[0] = startColor

                    displayHsv[HSV_SAT] = 1f
                    val endColor = Color.HSVToColor(displayHsv)
                    it[1] = endColor
                }
            }
            TYPE_VAL -> {
                val hue = referenceHue * 360
                val sat = referenceSaturation

                // Three stops at value 0, 0.5 and 1 for the current hue and saturation; the first
                // stop is black.
                IntArray(3).also {
                    displayHsv[HSV_HUE] = hue
                    displayHsv[HSV_SAT] = sat

                    displayHsv[HSV_VAL] = 0f
                    val startColor = Color.HSVToColor(displayHsv)
                    it[0] = startColor

                    displayHsv[HSV_VAL] = 0.5f
                    val endColor = Color.HSVToColor(displayHsv)
                    it[1] = endColor

                    displayHsv[HSV_VAL] = 1f
                    val endEndColor = Color.HSVToColor(displayHsv)
                    it[2] = endEndColor
                }
            }
            else -> throw IllegalStateException()
        }
        barDrawable.colors = barColors
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A bar height of zero or less draws nothing, and onMeasure then falls back to default
        // measuring.
        if (barHeight <= 0) return

        // Centres the bar in the padded height; barWidth leaves thumbRadius free on each side so
        // the thumb at 0 or 1 stays inside the padding.
        val top = (height - paddingTop - paddingBottom - barHeight) / 2.0f + paddingTop
        val barWidth = width - paddingLeft - paddingRight - 2 * thumbRadius

        drawBar(canvas, top, barWidth)
        drawThumb(barWidth, canvas, top)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (barHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Height is the thumb diameter plus 20%, leaving room for the shadow shifted 0.2 radius
        // down; radius 30 px gives 72 px, and padding is not added.
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            max((thumbRadius * 1.2f * 2).toInt(), barHeight)
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from taking over the drag until the finger lifts.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        val barStart = paddingLeft + thumbRadius
        val barEnd = width - paddingRight - thumbRadius

        // Maps x onto the inset bar: paddingLeft 0, thumbRadius 30 and width 330 give 30..300, so
        // x 165 yields 0.5; ACTION_DOWN also sets value, so a tap jumps the thumb.
        value =
            if (event.x <= barStart) 0f
            else if (event.x >= barEnd) 1f
            else (event.x - barStart) / (barEnd - barStart)

        // Returning true keeps the later move events of the gesture coming here.
        return true
    }

    /**
     * Draws the hue-sat-val gradient bar with rounded ends.
     *
     * @param top: the top of the bar
     * @param barWidth: the width of the bar
     */
    private fun drawBar(canvas: Canvas, top: Float, barWidth: Int) {
        canvas.drawWithSavedCanvas {
            translate(paddingLeft.toFloat() + thumbRadius, top)
            // Draws in a 1000-unit-wide space scaled to barWidth: barWidth 500 gives decrease 2
            // and scale 0.5.
            val extendBar = 1000f
            val decrease = extendBar / barWidth
            scale(1 / decrease, 1 / decrease)

            // Height is scaled up by the same factor so the result is barHeight tall; half that
            // height as corner radius gives round ends.
            val barExtendedHeight = barHeight * decrease
            val corner = barExtendedHeight / 2
            clipPath.apply {
                reset()
                addRoundRect(
                    0f, 0f, extendBar, barExtendedHeight, corner, corner,
                    Path.Direction.CW
                )
                close()
            }
            canvas.clipPath(clipPath)

            barDrawable.setBounds(0, 0, extendBar.toInt(), barExtendedHeight.toInt())
            barDrawable.draw(canvas)
        }
    }

    private fun drawThumb(barWidth: Int, canvas: Canvas, top: Float) {
        if (thumbRadius <= 0) return

        val thumbRadiusFloat = thumbRadius.toFloat()
        // Same mapping as the touch handling: value 0 puts the centre at paddingLeft +
        // thumbRadius, value 1 at barWidth further.
        val centerX = barWidth * value + paddingLeft + thumbRadiusFloat
        val centerY = (height - paddingTop - paddingBottom) / 2.0f + paddingTop

        // draw shadow
        if (hasShadow) {
            // shadow height depends on different thumb size
            val shadowHeight = thumbRadiusFloat * 0.2f

            // The clip limits the shadow to the area from the bar's bottom edge to the view's
            // bottom; the gradient box sits 0.2 radius lower, 6 px for radius 30.
            canvas.drawWithSavedCanvas {
                thumbBounds.set(
                    (centerX - thumbRadius).toInt(),
                    (top + barHeight).toInt(),
                    (centerX + thumbRadius).toInt(),
                    height
                )
                clipRect(thumbBounds)
                thumbDrawable.setBounds(
                    (centerX - thumbRadius).toInt(),
                    (centerY + shadowHeight - thumbRadius).toInt(),
                    (centerX + thumbRadius).toInt(),
                    (centerY + shadowHeight + thumbRadius).toInt()
                )
                // Set on every draw because thumbRadius can change after creation.
                thumbDrawable.gradientRadius = thumbRadiusFloat
                thumbDrawable.draw(canvas)
            }
        }

        // Drawn last so the thumb covers both the bar and its shadow.
        canvas.drawCircle(centerX, centerY, thumbRadiusFloat, thumbPaint)
    }

    /**
     * Called only from the value setter, on touch or code that changes this bar's own component;
     * value is 0–1, with hue as a fraction, and newColor is the full colour.
     */
    fun interface ValueChangeListener {
        fun onValueChanged(view: HsvSeekBar, type: Int, value: Float, newColor: Int)
    }

    companion object {
        /**
         * These must equal the HSV_* indices below, since value indexes referenceHsv by type.
         */
        const val TYPE_HUE = 0
        const val TYPE_SAT = 1
        const val TYPE_VAL = 2
        private val VALID_TYPES = listOf(TYPE_HUE, TYPE_SAT, TYPE_VAL)

        private const val HSV_HUE = 0
        private const val HSV_SAT = 1
        private const val HSV_VAL = 2

        private val HUE_COLORS = intArrayOf(
            Color.RED,
            Color.YELLOW,
            Color.GREEN,
            Color.CYAN,
            Color.BLUE,
            Color.MAGENTA,
            Color.RED
        )
    }
}
