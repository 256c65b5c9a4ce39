/*
 * Shows a drawable through the image matrix and lets the user pan and pinch-zoom it, sending every
 * touch event to a gesture detector whose callbacks land back in this view. When a pan or pinch
 * starts, the current matrix is copied into savedMatrix. Each move rebuilds workMatrix from that
 * copy plus the total motion since the start, applies it, and records the image's on-screen bounds
 * in displayRect. When the finger lifts, the matrix is either reset after a double tap or clamped
 * back into the scale range and view bounds, with each changed entry moved by its own short
 * animation. Single taps go to an optional listener.
 */
package com.garviria.android.renrenex.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.garviria.android.renrenex.listener.PhotoListener
import com.garviria.gesture.GestureDetector
import com.garviria.gesture.GestureListener
import com.garviria.gesture.GestureUtils
import com.garviria.renrenex.google_beta.R

/**
 * ImageView that takes touch events as taps, pan and pinch
 */
class PhotoView : AppCompatImageView, GestureListener{

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Reading gestureDetector here forces the lazy detector to be built, so it exists and has
     * every listener set before the first touch event reaches onTouchEvent.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        // Set the listener of gestures
        gestureDetector.setTapListener(this)
        gestureDetector.setDragListener(this)
        gestureDetector.setPinchListener(this)
        gestureDetector.setLifecycleListener(this)
    }

    /**
     * Receives single taps; while it is null, taps are dropped by the safe call in onTap.
     */
    private var photoView: PhotoListener? = null

    fun setPhotoView(photoView: PhotoListener?) {
        this.photoView = photoView
    }

    // Gesture detector
    private val mGestureDetector: GestureDetector by lazy {
        // The slop and fling thresholds come from dimension resources, which getDimension returns
        // in pixels.
        GestureDetector(Looper.getMainLooper(),
                ViewConfiguration.get(context),
                resources.getDimension(R.dimen.touch_slop),
                resources.getDimension(R.dimen.tap_slop),
                resources.getDimension(R.dimen.fling_min_vec),
                resources.getDimension(R.dimen.fling_max_vec))
    }

    val gestureDetector: GestureDetector
        get() = mGestureDetector

    /**
     * translate adds stop minus start on top of the matrix saved at pan start, so each call
     * replaces the offset instead of adding to the last one.
     */
    override fun onPan(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?, startPointer: Pair<Float, Float>, stopPointer: Pair<Float, Float>) {
        translate(startPointer, stopPointer)
    }

    /**
     * Flings are ignored, so a pan stops where the finger lifts and does not keep moving.
     */
    override fun onFling(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?, startPointer: Pair<Float, Float>, stopPointer: Pair<Float, Float>, velocityX: Float, velocityY: Float) {
    }

    override fun onPinchEnd(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?, startPointers: Array<Pair<Float, Float>>, stopPointers: Array<Pair<Float, Float>>) {
        pinchEnd()
    }

    override fun onDown(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?) {

    }

    /**
     * The snapshot taken here is the base that every later onPan call builds on.
     */
    override fun onPanStart(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?) {
        saveMatrix()
    }

    override fun onPanEnd(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?, startPointer: Pair<Float, Float>, stopPointer: Pair<Float, Float>) {
        dragEnd()
    }

    override fun onCancel(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?) {

    }

    override fun onTap(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?) {
        photoView?.onTap()
    }

    /**
     * Only sets a flag; the animated reset runs at the next onUp.
     */
    override fun onDoubleTap(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?) {
        resetPending = true
    }

    override fun onPointerDown(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?, pointerCount: Int) {

    }

    override fun onPinch(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?, startPointers: Array<Pair<Float, Float>>, stopPointers: Array<Pair<Float, Float>>) {
        pinch(startPointers, stopPointers)
    }

    override fun onPinchStart(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?, startPointers: Array<Pair<Float, Float>>) {
        savePinchMatrix()
    }

    /**
     * Matrix scale type makes the view draw with imageMatrix; without it, the matrices assigned
     * during gestures would not control the drawing.
     */
    override fun onInit(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?) {
        scaleType = ImageView.ScaleType.MATRIX
    }

    /**
     * A pending reset replaces clamping for this lift. The flag is cleared, so the next lift
     * clamps again.
     */
    override fun onUp(event: com.garviria.gesture.GestureEvent, target: Any?, source: Any?) {
        if (resetPending) {
            resetMatrix()
            resetPending = false
        } else {
            clampMatrix()
        }
    }

    private fun dragEnd() {
    }

    private fun pinchEnd() {
    }

    // Touch event
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // No target or source is passed, so every callback here receives null for both.
        return mGestureDetector.onTouchEvent(event, null, null)
    }

    // Parameters

    private val minScale = 1f

    /**
     * clampMatrix snaps scales at or below 1 to 1 and animates scales above this value back down
     * to it, on each axis separately.
     */
    private val maxScale = 3f

    /**
     * Holds the image bounds from the last pan or pinch move, taken from scale and translation
     * entries only. clampMatrix reads these bounds, not the bounds of the matrix at release.
     */
    private val displayRect = RectF()

    private var resetPending = false

    /**
     * Temp matrix values
     */
    private val matrixValues = FloatArray(9)

    /**
     * Saved matrix from the last gesture
     */
    private val savedMatrix = Matrix()

    /**
     * Work matrix to save re-alloc
     */
    private val workMatrix = Matrix()

    /**
     * Pan and pinch share savedMatrix, so whichever gesture starts last sets the base for the
     * moves that follow.
     */
    private fun saveMatrix() {
        savedMatrix.set(imageMatrix)
    }

    private fun savePinchMatrix() {
        savedMatrix.set(imageMatrix)
    }

    /**
     * Animates one matrix entry over 200 ms, starting from its value in matrixValues, so
     * matrixValues must already hold the current matrix. Each frame reads the live imageMatrix and
     * replaces only this entry. Because of this, the up to four animations clampMatrix starts
     * together each move their own entry without overwriting the others.
     */
    private fun animateValue(index: Int, to: Float) {
        val anim = ValueAnimator.ofFloat(matrixValues[index], to)
        val animationListener = object : ValueAnimator.AnimatorUpdateListener {
            private val values = FloatArray(9)
            private var matrix = Matrix()

            override fun onAnimationUpdate(animation: ValueAnimator) {
                matrix.set(imageMatrix)
                matrix.getValues(values)
                values[index] = animation.animatedValue as Float
                matrix.setValues(values)
                imageMatrix = matrix
            }
        }
        anim.addUpdateListener(animationListener)
        anim.duration = 200
        anim.start()
    }

    /**
     * Example: a pointer moving from (100,200) to (130,180) gives postTranslate(30,-20), which
     * puts the image 30 px right of and 20 px above where it was at pan start.
     */
    private fun translate(startPointer: Pair<Float, Float>, stopPointer: Pair<Float, Float>) {
        workMatrix.set(savedMatrix)
        val translateX = stopPointer.first - startPointer.first
        val translateY = stopPointer.second - startPointer.second
        workMatrix.postTranslate(translateX, translateY)
        // Save matrix values
        workMatrix.getValues(matrixValues)
        updateDisplayRect(matrixValues)
        imageMatrix = workMatrix
    }

    /**
     * Uses entries 0 and 1 of the computed data as translation, entry 2 as one scale for both
     * axes, and entries 5 and 6 as the pivot. It scales about the pivot first, then translates.
     * For example, a scale of 2 about (100,100) moves the point (150,100) to (200,100) before the
     * shift.
     */
    private fun pinch(startPointers: Array<Pair<Float, Float>>, stopPointers: Array<Pair<Float, Float>>) {
        workMatrix.set(savedMatrix)
        val startPoints = startPointers.map { PointF(it.first, it.second) }.toTypedArray()
        val stopPoints = stopPointers.map { PointF(it.first, it.second) }.toTypedArray()
        val data = GestureUtils.computeMatrix(startPoints, stopPoints)
        val translateX = data[0]
        val translateY = data[1]
        val cx = data[5]
        val cy = data[6]
        val scale = data[2]
        workMatrix.postScale(scale, scale, cx, cy)
        workMatrix.postTranslate(translateX, translateY)

        // Save matrix values
        workMatrix.getValues(matrixValues)
        updateDisplayRect(matrixValues)
        imageMatrix = workMatrix
    }

    /**
     * Example: translate x -50, scale 2 and intrinsic width 400 give left -50 and right 750. With
     * no drawable, the previous rect stays unchanged.
     */
    private fun updateDisplayRect(matrixValues: FloatArray) {
        if (drawable != null) {
            val left = matrixValues[Matrix.MTRANS_X]
            val top = matrixValues[Matrix.MTRANS_Y]
            val right = left + drawable.intrinsicWidth * matrixValues[Matrix.MSCALE_X]
            val bottom = top + drawable.intrinsicHeight * matrixValues[Matrix.MSCALE_Y]
            displayRect.set(left, top, right, bottom)
        }
    }

    /**
     * Checks the horizontal axis against MSCALE_X and then the vertical axis against MSCALE_Y,
     * each on its own. The values are read from imageMatrix into matrixValues first, because
     * animateValue takes its start values from there.
     */
    private fun clampMatrix() {
        if (drawable == null) return

        // Limit matrix range
        imageMatrix.getValues(matrixValues)

        // At or below the minimum, the image returns to scale 1 with its left edge at 0.
        if (matrixValues[Matrix.MSCALE_X] <= minScale) {
            animateValue(Matrix.MTRANS_X, 0f)
            animateValue(Matrix.MSCALE_X, 1f)
        } else if (matrixValues[Matrix.MSCALE_X] > maxScale) {
            animateValue(Matrix.MSCALE_X, maxScale)
            // Example: left -600, intrinsic width 400 and scale 4 give -600 + 400·1/2 = -400. At
            // scale 3 the right edge would sit at 800, so in a 1080 px wide view the value becomes
            // 1080 - 1200 = -120.
            var translateX = displayRect.left + drawable.intrinsicWidth * (matrixValues[Matrix.MSCALE_X] - maxScale) / 2
            if (translateX > 0) {
                translateX = 0f
            } else if (drawable.intrinsicWidth * maxScale + translateX < width) {
                // translate to right
                translateX = width - drawable.intrinsicWidth * maxScale
            }
            animateValue(Matrix.MTRANS_X, translateX)
        } else {
            // Horizontal limiting

            if (drawable.intrinsicWidth * matrixValues[Matrix.MSCALE_X] <= width) {
                // An image narrower than the view is pinned to the left edge, while the vertical
                // branch below centers a short image.
                animateValue(Matrix.MTRANS_X, 0f)
            } else if (displayRect.left > 0) {
                // Image too wide to the right
                animateValue(Matrix.MTRANS_X, 0f)

            } else if (displayRect.left + drawable.intrinsicWidth * matrixValues[Matrix.MSCALE_X] < width) {
                // Image too wide to the left
                animateValue(Matrix.MTRANS_X, width - drawable.intrinsicWidth * matrixValues[Matrix.MSCALE_X])
            }
        }

        // Vertical limiting

        if (matrixValues[Matrix.MSCALE_Y] <= minScale) {
            // At or below the minimum, the image returns to scale 1 and is centered using its
            // unscaled height. Example: view height 800 and intrinsic height 600 give 100.
            animateValue(Matrix.MSCALE_Y, 1f)
            animateValue(Matrix.MTRANS_Y, (height - drawable.intrinsicHeight) / 2f)
        } else if (matrixValues[Matrix.MSCALE_Y] > maxScale) {
            animateValue(Matrix.MSCALE_Y, maxScale)
            var translateY = displayRect.top + drawable.intrinsicHeight * (matrixValues[Matrix.MSCALE_Y] - maxScale) / 2
            if (translateY > 0) {
                translateY = 0f
            } else if (drawable.intrinsicHeight * maxScale + translateY < height) {
                // Align to bottom
                translateY = height - drawable.intrinsicHeight * maxScale
            }
            animateValue(Matrix.MTRANS_Y, translateY)
        } else {
            // A shorter image is centered vertically. A taller one is only moved when a gap shows
            // above its top or below its bottom.
            if (drawable.intrinsicHeight * matrixValues[Matrix.MSCALE_Y] <= height) {
                animateValue(Matrix.MTRANS_Y, (height - drawable.intrinsicHeight * matrixValues[Matrix.MSCALE_Y]) / 2f)
            } else if (displayRect.top > 0) {
                animateValue(Matrix.MTRANS_Y, 0f)
            } else if (displayRect.top + drawable.intrinsicHeight * matrixValues[Matrix.MSCALE_Y] < height) {
                animateValue(Matrix.MTRANS_Y, height - drawable.intrinsicHeight * matrixValues[Matrix.MSCALE_Y])
            }
        }
    }

    /**
     * Takes the image back to scale 1 with its left edge at 0, centered vertically, with the same
     * animation used by clampMatrix.
     */
    private fun resetMatrix() {
        if (drawable == null) return
        // Loads the current values, because each animateValue call reads its start value from
        // matrixValues.
        imageMatrix.getValues(matrixValues)
        animateValue(Matrix.MTRANS_X, 0f)
        animateValue(Matrix.MSCALE_X, 1f)
        animateValue(Matrix.MSCALE_Y, 1f)
        animateValue(Matrix.MTRANS_Y, (height - drawable.intrinsicHeight) / 2f)
    }
}
