/*
 * Draws a circular progress indicator: a full track circle with a clockwise arc on top of it that
 * starts at the top. setProgress converts a 0 to 100 value into degrees and animates from the
 * currently drawn angle to the target. Each animator frame sets animatedProgress, whose setter
 * invalidates the view so onDraw redraws the arc. Colors and stroke widths are read once from XML
 * attributes in the constructor.
 */
package com.garviria.renrenex.cutout.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.garviria.renrenex.cutout.R
import kotlin.math.min

class CircularProgressBar : View {

    private var progressPaint: Paint

    private var trackPaint: Paint

    /**
     * Minus 90 degrees puts the arc's start at twelve o'clock.
     */
    private val startAngle = -90f
    private val sweepAngle = 360f
    private val arcBounds: RectF = RectF()

    private val progressAnimator = ValueAnimator()

    /**
     * Holds the sweep in degrees, not in percent.
     */
    private var animatedProgress: Float = 0f
        set(value){
            field = value
            invalidate()
        }

    private val interpolator = DecelerateInterpolator()

    private val animationDuration: Long = 400

    private val maxProgress = 100

    /**
     * Kept in a field so setProgress can remove this exact instance before adding it again, which
     * stops duplicate listeners from piling up.
     */
    private val updateListener = ValueAnimator.AnimatorUpdateListener {
        animatedProgress = it.animatedValue as Float
    }

    private var progressColor: Int

    private var progressStrokeWidth: Float


    private var trackColor: Int

    private var trackStrokeWidth: Float

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CircularProgressBar, 0, 0
        )
        try {
            // -0x1 is 0xFFFFFFFF, which is opaque white.
            progressColor = typedArray.getColor(
                R.styleable.CircularProgressBar_progressColor,
                -0x1
            )
            progressStrokeWidth = typedArray.getDimension(
                R.styleable.CircularProgressBar_progressStrokeWidth,
                10f
            )

            trackColor = typedArray.getColor(
                R.styleable.CircularProgressBar_trackColor,
                Color.BLACK
            )
            trackStrokeWidth = typedArray.getDimension(
                R.styleable.CircularProgressBar_trackStrokeWidth,
                10f
            )
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle()
        }

        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressColor
            strokeWidth = progressStrokeWidth
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }

        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = trackColor
            strokeWidth = trackStrokeWidth
            style = Paint.Style.STROKE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // end() jumps to the final value. Removing listeners stops redraws after detach, and the
        // next setProgress adds the listener back.
        if (progressAnimator.isRunning)
            progressAnimator.end()
        progressAnimator.removeAllUpdateListeners()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Both strokes are drawn inside a centered square. Example: a 300 by 200 view gives side
        // 200, offsetX 50 and offsetY 0; with a stroke of 10 the inset is 5, so the bounds are
        // (55, 5, 245, 195).
        val side = min(width, height)
        val createInset = progressStrokeWidth / 2f
        val createInset2: Float = side - createInset
        val offsetX = (width - side) / 2f
        val offsetY = (height - side) / 2f
        arcBounds.set(offsetX + createInset, offsetY + createInset, offsetX + createInset2, offsetY + createInset2)
        val trackInset = trackStrokeWidth / 2f
        // The track uses its own stroke width for its inset, so each stroke fits within the square
        // even when the two widths differ.
        val trackRadius = ((side - trackInset * 2) / 2f)
        canvas.drawCircle(width / 2f, height / 2f, trackRadius, trackPaint)
        canvas.drawArc(arcBounds, startAngle, animatedProgress, false, progressPaint)
    }

    private fun progressToAngle(progress: Int): Float{
        // Example: progress 25 gives 360 / 100 * 25 = 90 degrees.
        return sweepAngle/ maxProgress * progress
    }

    fun setProgress(progress: Int) {
        // The animation starts from the angle currently drawn, so a call made during a running
        // animation continues smoothly from that point.
        progressAnimator.setFloatValues(animatedProgress, progressToAngle(progress))
        progressAnimator.interpolator = interpolator
        progressAnimator.duration = animationDuration
        progressAnimator.removeUpdateListener(updateListener)
        progressAnimator.addUpdateListener(updateListener)
        progressAnimator.start()
    }

    companion object
}
