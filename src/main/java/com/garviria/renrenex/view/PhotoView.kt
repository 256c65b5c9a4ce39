/*
 * Image view that lets the user pan and pinch-zoom its drawable by rewriting the image matrix in
 * response to GestureDetector2 callbacks. At the start of a drag or pinch the current matrix is
 * saved in baseMatrix. Each move frame then rebuilds tempMatrix from that base plus the total
 * pointer movement since the gesture began, records the resulting bounds in imageRect, and applies
 * the matrix. When the whole touch action ends, clampMatrix animates the scale back into the 1 to
 * 3 range and pulls the edges back toward the view, or, after a double tap, resetMatrix animates
 * back to scale 1. Single taps are forwarded to the TouchPoint set through setPhotoView.
 */
package com.garviria.renrenex.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import gesture.GestureDetector2
import gesture.GestureListener
import gesture.PointerTracker
import gesture.ShadowMotionEvent
import photo.TouchPoint

class PhotoView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr), GestureListener {

    /**
     * Created on first access through GestureDetectorFactory, which reads the view's context and
     * resources; the init block below touches gestureDetector, so the detector is built during
     * construction.
     */
    private val mGestureDetector: GestureDetector2 by lazy(GestureDetectorFactory(this))

    val gestureDetector: GestureDetector2
        get() = mGestureDetector

    /**
     * Receives single-tap notifications; while it is null, taps are ignored.
     */
    private var listener: TouchPoint? = null

    /**
     * Set by a double tap and consumed by the next onActionEnd, which then resets instead of
     * clamping.
     */
    private var resetPending = false

    /**
     * Scale bounds enforced only when a touch action ends, by clampMatrix; during a pinch the
     * scale can go outside them.
     */
    private val maxScale = 3F
    private val minScale = 1F

    /**
     * Bounds of the drawable in view coordinates as of the last drag or pinch frame; clampMatrix
     * reads its left and top edges.
     */
    private val imageRect = RectF()
    private val tempMatrix = Matrix()

    /**
     * Shared scratch copy of the nine matrix entries; animateMatrixValue takes its start value
     * from here, so callers must fill it with getValues first.
     */
    private val matrixValues = FloatArray(9)

    init {
        with(gestureDetector) {
            setTapGestureListener(this@PhotoView)
            setDragGestureListener(this@PhotoView)
            setPinchGestureListener(this@PhotoView)
            setGestureLifecycleListener(this@PhotoView)
        }
    }

    fun setPhotoView(view: TouchPoint?) {
        listener = view
    }

    /**
     * Animates a single matrix entry over 200 ms. Every frame copies the live imageMatrix and
     * replaces only the given index, so several of these animators started together, one per
     * entry, each move their own entry without undoing the others.
     */
    private fun animateMatrixValue(index: Int, endValue: Float) {
        ValueAnimator.ofFloat(matrixValues[index], endValue).apply {
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                private val values = FloatArray(9)
                private var matrix = Matrix()

                override fun onAnimationUpdate(animation: ValueAnimator) {
                    matrix.set(imageMatrix)
                    matrix.getValues(values)
                    values[index] = animation.animatedValue as Float
                    matrix.setValues(values)
                    setImageMatrix(matrix)
                }
            })
            duration = 200
            start()
        }
    }

    private fun translateByPointer(startPointer: Pair<Float, Float>, stopPointer: Pair<Float, Float>) {
        // Starting from baseMatrix each time makes the offset the total movement since the drag
        // began; for start (100, 200) and stop (130, 180) the image sits 30 right and 20 up from
        // where it was at drag begin.
        tempMatrix.set(baseMatrix)
        val mx = stopPointer.first - startPointer.first
        val my = stopPointer.second - startPointer.second
        tempMatrix.postTranslate(mx, my)
        tempMatrix.getValues(matrixValues)
        updateImageRect(matrixValues)
        setImageMatrix(tempMatrix)
    }

    private fun scaleAndTranslate(startPointers: Array<Pair<Float, Float>>, stopPointers: Array<Pair<Float, Float>>) {
        tempMatrix.set(baseMatrix)
        // Translation is at 0 and 1, scale at 2, pivot at 5 and 6.
        val transform =
            PointerTracker.computeTransform(
                startPointers.map { PointF(it.first, it.second) }.toTypedArray(),
                stopPointers.map { PointF(it.first, it.second) }.toTypedArray()
            )
        val translateX = transform[0]
        val translateY = transform[1]
        val px = transform[5]
        val py = transform[6]
        val scale = transform[2]
        // Scale is applied about the pivot first, then the translation, both on top of baseMatrix,
        // so each pinch frame is measured from the matrix saved at pinch begin rather than from
        // the previous frame.
        tempMatrix.postScale(scale, scale, px, py)
        tempMatrix.postTranslate(translateX, translateY)
        tempMatrix.getValues(matrixValues)
        updateImageRect(matrixValues)
        setImageMatrix(tempMatrix)
    }

    private fun clampMatrix() {
        // Without a drawable there are no intrinsic sizes to clamp against.
        if (drawable == null) return
        imageMatrix.getValues(matrixValues)

        // clamp x scale and translation
        if (matrixValues[Matrix.MSCALE_X] <= minScale) {
            // At or below the minimum scale, the horizontal state snaps back to scale 1 with the
            // left edge at 0.
            animateMatrixValue(Matrix.MTRANS_X, 0F)
            animateMatrixValue(Matrix.MSCALE_X, 1F)
        } else if (matrixValues[Matrix.MSCALE_X] > maxScale) {
            animateMatrixValue(Matrix.MSCALE_X, maxScale)
            // Shrinks to maxScale while keeping the image centre in place: with intrinsic width
            // 1000, scale 4 and left -1500, newOffset is -1500 + 1000 * 1 / 2 = -1000, and the
            // centre stays at 500. The result is then limited so no gap opens on either side:
            // above 0 it becomes 0, and if the right edge would fall inside the view, the image is
            // aligned to the right edge.
            var newOffset = imageRect.left + drawable.intrinsicWidth * (matrixValues[Matrix.MSCALE_X] - maxScale) / 2
            animateMatrixValue(Matrix.MTRANS_X, if (newOffset > 0f) {
                0f
            } else if (newOffset + drawable.intrinsicWidth * maxScale < width) {
                width - drawable.intrinsicWidth * maxScale
            } else {
                newOffset
            })
        } else if (drawable.intrinsicWidth * matrixValues[Matrix.MSCALE_X] <= width) {
            // too small?
            animateMatrixValue(Matrix.MTRANS_X,
                0F)
        } else if (imageRect.left > 0) {
            // x corrupted. drift to left side?
            animateMatrixValue(Matrix.MTRANS_X, 0F)
        } else if (imageRect.left + drawable.intrinsicWidth * matrixValues[Matrix.MSCALE_X] < width) {
            // x corrupted. drift to right side?
            animateMatrixValue(Matrix.MTRANS_X,
                width - drawable.intrinsicWidth * matrixValues[Matrix.MSCALE_X])
        } else {
            // x good - nothing to do
        }


        // clamp y scale and translation
        if (matrixValues[Matrix.MSCALE_Y] <= minScale) {
            // Unlike the x axis, the y axis at minimum scale is centred vertically, using the
            // unscaled intrinsic height.
            animateMatrixValue(Matrix.MSCALE_Y, 1F)
            animateMatrixValue(Matrix.MTRANS_Y, (height - drawable.intrinsicHeight) / 2F)
        } else if (matrixValues[Matrix.MSCALE_Y] > maxScale) {
            animateMatrixValue(Matrix.MSCALE_Y, maxScale)
            // Uses the same centre-keeping shrink and edge limiting as for x, applied to the top
            // edge and the height.
            var newOffset = imageRect.top + drawable.intrinsicHeight * (matrixValues[Matrix.MSCALE_Y] - maxScale) / 2
            animateMatrixValue(Matrix.MTRANS_Y, if (newOffset > 0f) {
                0f
            } else if (newOffset + drawable.intrinsicHeight * maxScale < height) {
                height - drawable.intrinsicHeight * maxScale
            } else {
                newOffset
            })
        } else if (drawable.intrinsicHeight * matrixValues[Matrix.MSCALE_Y] <= height) {
            // too small?
            animateMatrixValue(Matrix.MTRANS_Y,
                (height - drawable.intrinsicHeight * matrixValues[Matrix.MSCALE_Y]) / 2F)
        } else if (imageRect.top > 0) {
            // y corrupted. drift to top side?
            animateMatrixValue(Matrix.MTRANS_Y, 0F)
        } else if (imageRect.top + drawable.intrinsicHeight * matrixValues[Matrix.MSCALE_Y] < height) {
            // y corrupted. drift to bottom side?
            animateMatrixValue(Matrix.MTRANS_Y,
                height - drawable.intrinsicHeight * matrixValues[Matrix.MSCALE_Y])
        } else {
            // y good - nothing to do
        }
    }

    private fun resetMatrix() {
        if (drawable == null) return
        imageMatrix.getValues(matrixValues)
        // Animates to the same state clampMatrix gives at minimum scale: scale 1, left edge at 0,
        // vertically centred.
        animateMatrixValue(Matrix.MTRANS_X, 0F)
        animateMatrixValue(Matrix.MSCALE_X, 1F)
        animateMatrixValue(Matrix.MSCALE_Y, 1F)
        animateMatrixValue(Matrix.MTRANS_Y, (height - drawable.intrinsicHeight) / 2F)
    }

    private fun onScrollEnd() {

    }

    private fun onPinchEnd() {

    }

    /**
     * Matrix snapshot taken at drag or pinch begin; both move handlers rebuild tempMatrix from it
     * on every frame.
     */
    private val baseMatrix = Matrix()

    /**
     * Derives the rectangle from the translation and scale entries only; without a drawable, the
     * previous rectangle is kept.
     */
    private fun updateImageRect(values: FloatArray) {
        if (drawable != null) {
            imageRect.set(
                values[Matrix.MTRANS_X],
                values[Matrix.MTRANS_Y],
                values[Matrix.MTRANS_X] + drawable.intrinsicWidth * values[Matrix.MSCALE_X],
                values[Matrix.MTRANS_Y] + drawable.intrinsicHeight * values[Matrix.MSCALE_Y]
            )
        }
    }

    override fun onLongPress(event: ShadowMotionEvent, target: Any?, context: Any?) {
    }

    /**
     * Runs once the whole touch action is over; a pending double-tap reset takes priority over
     * clamping, and the flag is cleared so the next action clamps normally.
     */
    override fun onActionEnd(event: ShadowMotionEvent, target: Any?, context: Any?) {
        if (resetPending) {
            resetMatrix()
            resetPending = false
        } else {
            clampMatrix()
        }
    }

    override fun onMultiTap(event: ShadowMotionEvent, target: Any?, context: Any?, tapCount: Int) {
    }

    override fun onPinchBegin(event: ShadowMotionEvent, target: Any?, context: Any?, startPointers: Array<Pair<Float, Float>>) {
        // Snapshot taken before the first pinch frame, so onPinch transforms are measured from
        // here.
        saveBaseMatrixOnPointersDown()
    }

    /**
     * Saves the current matrix as the base matrix.
     */
    private fun saveBaseMatrix() {
        baseMatrix.set(imageMatrix)
    }

    /**
     * Saves the current matrix as the base matrix.
     */
    private fun saveBaseMatrixOnPointersDown() {
        baseMatrix.set(imageMatrix)
    }

    override fun onLongTap(event: ShadowMotionEvent, target: Any?, context: Any?) {
    }

    override fun onFling(event: ShadowMotionEvent, target: Any?, context: Any?, startPointer: Pair<Float, Float>, stopPointer: Pair<Float, Float>, velocityX: Float, velocityY: Float) {
    }

    override fun onDragEnd(event: ShadowMotionEvent, target: Any?, context: Any?, startPointer: Pair<Float, Float>, stopPointer: Pair<Float, Float>) {
        onScrollEnd()
    }

    override fun onDrag(event: ShadowMotionEvent, target: Any?, context: Any?, startPointer: Pair<Float, Float>, stopPointer: Pair<Float, Float>) {
        translateByPointer(startPointer, stopPointer)
    }

    override fun onPinch(event: ShadowMotionEvent, target: Any?, context: Any?, startPointers: Array<Pair<Float, Float>>, stopPointers: Array<Pair<Float, Float>>) {
        scaleAndTranslate(startPointers, stopPointers)
    }

    override fun onPinchFinish(event: ShadowMotionEvent, target: Any?, context: Any?, startPointers: Array<Pair<Float, Float>>, stopPointers: Array<Pair<Float, Float>>) {
        onPinchEnd()
    }

    override fun onActionBegin(event: ShadowMotionEvent, target: Any?, context: Any?) {
        // The image matrix set by the move handlers only affects drawing while the scale type is
        // MATRIX.
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun onSingleTap(event: ShadowMotionEvent, target: Any?, context: Any?) {
        listener?.onPhotoViewTapped()
    }

    override fun onDragBegin(event: ShadowMotionEvent, target: Any?, context: Any?) {
        saveBaseMatrix()
    }

    override fun onDoubleTap(event: ShadowMotionEvent, target: Any?, context: Any?) {
        // Only flags the reset; the animation itself starts in onActionEnd.
        resetPending = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch event goes to the detector with null target and context; its return value
        // tells Android whether later events of the gesture are delivered to this view.
        return mGestureDetector.onTouchEvent(event, null, null)
    }
}
