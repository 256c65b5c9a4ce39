/*
 * Draws a ring-shaped progress indicator: a full background circle with a rounded arc drawn over
 * it. Colors and stroke widths are read once from styled attributes into two Paints. setProgress
 * animates the arc's sweep angle from its current value to the target, and each frame stores the
 * angle and redraws through onDraw. Detaching ends any running animation and drops its listeners.
 */
package com.garviria.lib.cutout.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.garviria.lib.cutout.StyleableAttributes
import kotlin.math.min

class CircularProgressBar(
  context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  /**
   * Angles run clockwise from three o'clock, so -90 starts the arc at the top.
   */
  private val startAngle = -90F
  private val sweepRange = 360F
  private val duration: Long = 400L
  private val maxProgress = 100

  private var progressPaint: Paint
  private var backgroundPaint: Paint

  private val arcBounds = RectF()

  private var progressAngle = 0F
  private val animator = ValueAnimator()
  private val interpolator = DecelerateInterpolator()

  private val updateListener = ValueAnimator.AnimatorUpdateListener {
    progressAngle = it.animatedValue as Float
    invalidate()
  }

  private var progressColor = 0
  private var progressStrokeWidth: Float = 0F

  private var backgroundColor = 0
  private var backgroundStrokeWidth: Float = 0F

  init {
    val typedValue = context.theme.obtainStyledAttributes(
      attrs,
      StyleableAttributes.circularProgressBar, 0, 0
    )
    try {
      progressColor = typedValue.getColor(StyleableAttributes.progressColor, Color.WHITE)
      progressStrokeWidth = typedValue.getDimension(StyleableAttributes.progressStrokeWidth, 10f)
      backgroundColor = typedValue.getColor(StyleableAttributes.backgroundColor, Color.BLACK)
      backgroundStrokeWidth = typedValue.getDimension(StyleableAttributes.backgroundStrokeWidth, 10f)
    } finally {
      // Recycling in finally returns the TypedArray even if a read throws.
      typedValue.recycle()
    }

    progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = progressColor
      strokeWidth = progressStrokeWidth
      strokeCap = Paint.Cap.ROUND
      style = Paint.Style.STROKE
    }
    backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = backgroundColor
      strokeWidth = backgroundStrokeWidth
      style = Paint.Style.STROKE
    }
  }

  /**
   * Maps progress to degrees at 3.6 per unit, so 25 gives 90; values are not clamped, so 150 gives
   * 540.
   */
  private fun progressToAngle(progress: Int) = sweepRange / maxProgress * progress

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // The next setProgress re-adds its listener, so removing all of them here does not stop later
    // use.
    if (animator.isRunning) {
      animator.end()
    }
    animator.removeAllUpdateListeners()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    val size = min(this.width, this.height)
    // Insetting by half the stroke keeps the centered stroke inside the square; a 200x100 view
    // with stroke 10 gives size 100, left 50, bounds (55, 5, 145, 95).
    val half = progressStrokeWidth / 2F
    val left = (this.width - size) / 2F
    val top = (this.height - size) / 2F
    arcBounds.set(left + half, top + half, left + size - half, top + size - half)

    // Works out to size/2 minus half the stroke, e.g. 100 and 10 give 45, keeping the ring inside
    // the view.
    val backgroundRadius = (size - backgroundStrokeWidth / 2F * 2) / 2F
    canvas.drawCircle(this.width / 2F, this.height / 2F, backgroundRadius, backgroundPaint)
    canvas.drawArc(arcBounds, startAngle, progressAngle, false, progressPaint)
  }

  fun setProgress(progress: Int) {
    // Starting from the current angle lets a call made mid-animation continue smoothly instead of
    // jumping.
    animator.setFloatValues(progressAngle, progressToAngle(progress))
    animator.interpolator = interpolator
    animator.duration = duration
    // Removing first keeps repeated calls from registering the same listener twice.
    animator.removeUpdateListener(updateListener)
    animator.addUpdateListener(updateListener)
    animator.start()
  }
}
