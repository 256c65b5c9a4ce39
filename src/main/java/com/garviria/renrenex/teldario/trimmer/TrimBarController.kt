/*
 * Draws and moves the two handles of a video trim range: dimmed shadows outside the range, a
 * stroked window between the handles, and the handle bars themselves. onSizeChanged must run
 * first, because it sets the limits, puts the right bar at the far end, seeds the mediator's
 * offsets and builds the handle shapes that draw needs. For each gesture, hitTest picks the bar
 * under the finger, onScroll moves that bar with clamping and reports each position to the
 * mediator, and ACTION_UP animates the bar to the mediator's adjusted value. touchingBar carries
 * the chosen bar through all three calls.
 */
package com.garviria.renrenex.teldario.trimmer

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.shapes.RoundRectShape
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.core.graphics.withTranslation
import com.garviria.util.android.ext.dpToPxFloat
import resourceids2.StringResIds

/**
 * Sizes are in pixels; handle and border geometry is relative to trimmerMargin, which draw applies
 * as a translation and the shadow and touch-area helpers add themselves.
 */
class TrimBarController(
    context: Context,
    private val parent: VideoTrimView,
    internal val trimmerPositionMediator: TrimPositionMediator,
    private val trimmerMargin: Float,
    private val windowBorderWidth: Float,
    private val handleBarWidth: Int,
    private val handleBarDecorateWidth: Float,
    private val handleBarDecorateHeight: Float,
    private val handleBarTouchWidth: Float
) : TrimGestureHandler {

    /**
     * Zero until onSizeChanged; the shadows, touch areas and handle decoration all span this
     * height.
     */
    private var viewHeight = 0

    /**
     * Largest rightPosition, so the right handle, drawn at rightPosition + handleBarWidth, still
     * fits inside the width.
     */
    private var maxRightPosition: Int = 0
    /**
     * Built in onSizeChanged; calling draw before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var leftHandleBar: RoundRectShape
    private lateinit var rightHandleBar: RoundRectShape

    /**
     * Offsets from trimmerMargin, kept between 0 and maxRightPosition by onScroll; the left handle
     * starts at leftPosition and the right handle at rightPosition + handleBarWidth.
     */
    private var leftPosition = 0f
    private var rightPosition = 0f

    private val shadowColor = Color.parseColor("#80000000")
    private val shadowPaint = Paint().apply {
        color = shadowColor
    }
    private val borderPaint = Paint().apply {
        color = ContextCompat.getColor(context, StringResIds.stringPrimary)
        style = Paint.Style.STROKE
        strokeWidth = windowBorderWidth
    }
    private val handlePaint = Paint().apply {
        color = ContextCompat.getColor(context, StringResIds.stringPrimary)
    }
    private val decoratePaint = Paint().apply {
        color = ContextCompat.getColor(context, StringResIds.stringSecondary)
        style = Paint.Style.STROKE
        strokeWidth = handleBarDecorateWidth
        strokeCap = Paint.Cap.ROUND
    }

    private val redPaint = Paint().apply {
        color = Color.RED
    }

    /**
     * Window outline in margin-translated coordinates, set and inset in onSizeChanged, then
     * shifted one edge at a time as a bar moves.
     */
    private val borderRect = Rect()

    /**
     * Chosen by hitTest and read by onScroll and animateToSnap until the next hitTest.
     */
    private var touchingBar = TouchingBar.NONE

    /**
     * Holds the running snap so that a new snap or cancelAnimation can stop it.
     */
    private var positionAnimator: ValueAnimator? = null

    private enum class TouchingBar {
        LEFT, RIGHT, NONE
    }

    /**
     * Runs from the view's left edge through the left handle; draw paints the handle over it
     * afterwards.
     */
    private fun drawLeftShadow(canvas: Canvas) {
        val top = 0f
        val bottom = viewHeight.toFloat()
        val left = 0f
        val right = trimmerMargin + leftPosition + handleBarWidth

        canvas.drawRect(left, top, right, bottom, shadowPaint)
    }

    /**
     * Starts at the right handle's left edge and runs to the parent's width.
     */
    private fun drawRightShadow(canvas: Canvas) {
        val top = 0f
        val bottom = viewHeight.toFloat()
        val left = trimmerMargin + rightPosition + handleBarWidth
        val right = parent.width.toFloat()

        canvas.drawRect(left, top, right, bottom, shadowPaint)
    }

    private fun getLeftHandleTouchArea(): RectF {
        val viewWidth = handleBarTouchWidth
        // handleBarWidth / 2 is integer division, so 41 / 2 = 20; the touch box is
        // handleBarTouchWidth wide around that centre, whatever the drawn width.
        val cx = (handleBarWidth / 2) + trimmerMargin + leftPosition
        return RectF(
            cx - (viewWidth / 2),
            0f,
            cx + (viewWidth / 2),
            viewHeight.toFloat()
        )
    }

    private fun getRightHandleTouchArea(): RectF {
        val viewWidth = handleBarTouchWidth
        // The extra handleBarWidth matches where draw places the right handle.
        val cx = (handleBarWidth / 2) + trimmerMargin + rightPosition + handleBarWidth
        return RectF(
            cx - (viewWidth / 2),
            0f,
            cx + (viewWidth / 2),
            viewHeight.toFloat()
        )
    }

    /**
     * The mediator receives the target offset before the animation starts, so it already holds the
     * final value while frames run. Requires hitTest to have picked a bar, or this throws
     * IllegalStateException.
     */
    private fun animateToSnap() {
        positionAnimator?.cancel()
        var start: Float? = null
        var end: Float? = null
        when (touchingBar) {
            TouchingBar.LEFT -> {
                start = leftPosition
            }
            TouchingBar.RIGHT -> {
                start = rightPosition
            }
            TouchingBar.NONE -> throw IllegalStateException(
                "Should not receive touch event when it is " +
                        "in TouchingBar.NONE mode"
            )
        }

        when (touchingBar) {
            TouchingBar.LEFT -> {
                // The left bar's target comes from getEndAdjustment and is stored as startOffset.
                end = trimmerPositionMediator.getEndAdjustment(start!!)
                trimmerPositionMediator.startOffset = end

                // Over 300 ms, each frame moves the bar and its border edge through
                // setLeftPosition and requests a redraw.
                positionAnimator = ValueAnimator.ofFloat(start!!, end).apply {
                    duration = 300
                    addListener(LeftBarAnimationListener(this@TrimBarController))
                    addUpdateListener { animation ->
                        setLeftPosition(animation.animatedValue as Float)
                        parent.postInvalidate()
                    }
                    this.start()
                }
            }
            TouchingBar.RIGHT -> {
                // The right bar's target comes from getStartAdjustment and is stored as endOffset.
                end = trimmerPositionMediator.getStartAdjustment(start!!)
                trimmerPositionMediator.endOffset = end

                positionAnimator = ValueAnimator.ofFloat(start!!, end).apply {
                    duration = 300
                    addListener(RightBarAnimationListener(this@TrimBarController))
                    addUpdateListener { animation ->
                        setRightPosition(animation.animatedValue as Float)
                        parent.postInvalidate()
                    }
                    this.start()
                }
            }
            TouchingBar.NONE -> throw IllegalStateException(
                "Should not receive touch event when it is " +
                        "in TouchingBar.NONE mode"
            )
        }
    }

    override fun onTouchEvent(motionEvent: MotionEvent) {
        // Snap the touched bar into place once the finger is released
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            animateToSnap()
        }
    }

    /**
     * distanceX is subtracted, so positive values move a bar toward smaller offsets. A step that
     * would leave the bars closer than pixelsPerSecond is dropped whole, not shortened: with left
     * 100, right 300, pixelsPerSecond 50 and distanceX -180, 300 - 280 = 20, so nothing moves.
     */
    override fun onScroll(distanceX: Int) {
        if (touchingBar == TouchingBar.LEFT) {
            // Do not allow the left trimmer overlap the right one
            if (rightPosition - (leftPosition - distanceX) < trimmerPositionMediator.pixelsPerSecond) {
                return
            }

            // Do not allow trim bar move beyond screen
            val oldLeft = leftPosition
            // Clamping at 0 moves the border only by the distance actually travelled: with oldLeft
            // 30 and distanceX 50, leftPosition becomes 0 and the border left moves back 30.
            if (oldLeft - distanceX <= 0f) {
                leftPosition = 0f
                borderRect.left -= oldLeft.toInt()
            } else {
                leftPosition -= distanceX
                borderRect.left -= distanceX
            }

            // The mediator gets the raw pixel offset on every step; the range change is reported
            // only when a snap animation ends.
            trimmerPositionMediator.notifyPositionChanged(leftPosition)
        } else if (touchingBar == TouchingBar.RIGHT) {
            // Do not allow the right trimmer overlap the left one
            if (rightPosition - distanceX - leftPosition < trimmerPositionMediator.pixelsPerSecond) {
                return
            }

            // Do not allow trim bar move beyond screen
            val oldRight = rightPosition
            // With maxRightPosition 920, oldRight 900 and distanceX -40, 940 ≥ 920, so
            // rightPosition becomes 920 and the border right grows by 20.
            if (oldRight - distanceX >= maxRightPosition) {
                rightPosition = maxRightPosition.toFloat()
                borderRect.right -= (oldRight - maxRightPosition).toInt()
            } else {
                rightPosition -= distanceX
                borderRect.right -= distanceX
            }

            trimmerPositionMediator.notifyPositionChanged(rightPosition)
        }
        // Also reached when touchingBar is NONE; a dropped step returns before the redraw.
        parent.postInvalidate()
    }

    override fun onFling(velocityX: Float) {
    }

    /**
     * The left area is tested first, so the left bar wins where the boxes overlap; a miss sets
     * NONE, which makes onScroll do nothing.
     */
    override fun hitTest(x: Float, y: Float): Boolean {
        val leftArea = getLeftHandleTouchArea()
        val rightArea = getRightHandleTouchArea()

        touchingBar = when {
            leftArea.contains(x, y) -> TouchingBar.LEFT
            rightArea.contains(x, y) -> TouchingBar.RIGHT
            else -> TouchingBar.NONE
        }

        return touchingBar != TouchingBar.NONE
    }

    /**
     * Every size change resets the right bar to the far end but keeps leftPosition: with width
     * 1000 and handleBarWidth 40, maxRightPosition and rightPosition become 920.
     */
    fun onSizeChanged(width: Int, height: Int) {
        maxRightPosition =
            width - (handleBarWidth * 2)
        rightPosition = maxRightPosition.toFloat()

        trimmerPositionMediator.sliderLimit = maxRightPosition.toFloat()
        trimmerPositionMediator.startOffset = leftPosition
        trimmerPositionMediator.endOffset = rightPosition

        // An inset of half the stroke keeps the stroke inside the rect: with windowBorderWidth 4
        // and leftPosition 0, the border runs from 42 to 958 and from 2 to height - 2.
        val borderInsets = (windowBorderWidth / 2).toInt()
        borderRect.set(
            (leftPosition + handleBarWidth).toInt(),
            0,
            maxRightPosition
                    + handleBarWidth,
            height
        )
        borderRect.inset(borderInsets, borderInsets)

        viewHeight = height

        val radius = 4.dpToPxFloat()
        // Outer radii come in pairs, clockwise from top-left; with no inset or inner radii the
        // shape is solid, and the left bar rounds its two left corners.
        val radiusArray = floatArrayOf(
            radius, radius,
            0f, 0f,
            0f, 0f,
            radius, radius
        )
        leftHandleBar = RoundRectShape(radiusArray, null, null)
        leftHandleBar.resize(handleBarWidth.toFloat(), height.toFloat())

        // The right bar rounds its top-right and bottom-right corners.
        val rightRadiusArray = floatArrayOf(
            0f, 0f,
            radius, radius,
            radius, radius,
            0f, 0f
        )
        rightHandleBar = RoundRectShape(rightRadiusArray, null, null)
        rightHandleBar.resize(handleBarWidth.toFloat(), height.toFloat())
    }

    /**
     * The shadows are drawn first in view coordinates; the handles and border follow inside the
     * trimmerMargin translation. The grip line is centred vertically: with viewHeight 100 and
     * decorate height 40, it runs from 30 to 70.
     */
    fun draw(canvas: Canvas) {
        val handleDecorateCenter = handleBarWidth / 2f
        val handleDecorateTop = (viewHeight - handleBarDecorateHeight) / 2

        drawLeftShadow(canvas)
        drawRightShadow(canvas)
        canvas.withTranslation(x = trimmerMargin) {
            // Left handle
            withTranslation(x = leftPosition) {
                leftHandleBar.draw(canvas, handlePaint)
                canvas.drawLine(
                    handleDecorateCenter,
                    handleDecorateTop,
                    handleDecorateCenter,
                    handleDecorateTop + handleBarDecorateHeight,
                    decoratePaint
                )
            }

            // Window border
            canvas.drawRect(borderRect, borderPaint)

            // Right handle
            withTranslation(x = rightPosition + handleBarWidth) {
                rightHandleBar.draw(canvas, handlePaint)
                canvas.drawLine(
                    handleDecorateCenter,
                    handleDecorateTop,
                    handleDecorateCenter,
                    handleDecorateTop + handleBarDecorateHeight,
                    decoratePaint
                )
            }
        }
    }

    fun cancelAnimation() {
        // ValueAnimator.cancel also calls onAnimationEnd, so the listener still reports a range
        // change with the bar where it stopped.
        positionAnimator?.cancel()
    }

    fun setLeftPosition(newPosition: Float) {
        leftPosition = newPosition
        // Half the stroke width is added, as in onSizeChanged's inset, and toInt truncates the
        // result.
        borderRect.left = (newPosition + windowBorderWidth / 2 + handleBarWidth).toInt()
    }

    fun setRightPosition(newPosition: Float) {
        rightPosition = newPosition
        // Half the stroke width is subtracted here, so the right edge sits inside the stroke as
        // well.
        borderRect.right = (newPosition - windowBorderWidth / 2 + handleBarWidth).toInt()
    }
}
