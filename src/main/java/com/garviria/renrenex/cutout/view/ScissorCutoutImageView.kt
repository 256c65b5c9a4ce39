/*
 * Records a finger path over the displayed image in coordinates relative to the drawable.
 * onTouchEvent maps each touch point through the inverse of imageMatrix and divides by the
 * drawable's intrinsic size. onDraw multiplies back and maps forward to draw the line, so the path
 * stays on the image when the matrix changes. loadPath replaces the points. A lift publishes them
 * to the store set through setPreviewWidget.
 */
package com.garviria.renrenex.cutout.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.garviria.common.CBPath
import com.garviria.common.CBPointF
import com.garviria.renrenex.cutout.domain.CutoutStore
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.widget.util.InvalidatingProperty

/**
 * The scissor (freeform) view: a finger traces a path over the image; the path is kept in the
 * image's normalized space (0..1 on each axis) and handed to the cutout store when the finger lifts.
 */
class ScissorCutoutImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /**
     * This stays null until setPreviewWidget is called; while it is null, a lift publishes
     * nothing.
     */
    private var previewWidget: CutoutStore? = null
    private var points = mutableListOf<CBPointF>()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f * resources.displayMetrics.density
        color = Color.WHITE
    }

    /**
     * While this is false, touches return false, so the view does not consume them.
     */
    var canDraw = false
    var isUsingCheckerBoard: Boolean by InvalidatingProperty(initValue = false)

    fun setPreviewWidget(previewWidget: CutoutStore) {
        this.previewWidget = previewWidget
    }

    fun loadPath(path: CBPath) {
        points = path.points.toMutableList()
        invalidate()
    }

    /**
     * toList copies the points, so later strokes do not change a model already made.
     */
    fun toClippingPathModel() = ClippingPathModel(points.toList())

    fun resetToDefaultMatrix() {
        // Both touch mapping and drawing read imageMatrix, so changing the scale type moves the
        // stored path with the image.
        scaleType = ScaleType.FIT_CENTER
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val d = drawable ?: return false
        if (!canDraw) return false
        val inverse = Matrix().also { imageMatrix.invert(it) }
        // Padding is removed here and added back in onDraw, because imageMatrix maps only within
        // the content area.
        val xy = floatArrayOf(event.x - paddingLeft, event.y - paddingTop)
        inverse.mapPoints(xy)
        // For example, a 1000x500 drawable and a mapped point of (250, 500) give (0.25, 1.0).
        // Touches outside the image give values below 0 or above 1.
        val point = CBPointF(xy[0] / d.intrinsicWidth, xy[1] / d.intrinsicHeight)
        when (event.actionMasked) {
            // A new touch starts a new stroke and drops the previous points.
            MotionEvent.ACTION_DOWN -> points = mutableListOf(point)
            MotionEvent.ACTION_MOVE -> points.add(point)
            // Only a lift publishes the path. ACTION_CANCEL and other actions change no points.
            MotionEvent.ACTION_UP -> previewWidget?.pathState?.set(CBPath(points.toList()))
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val d = drawable ?: return
        // With no points, only the image is drawn.
        if (points.isEmpty()) return
        val path = Path()
        points.forEachIndexed { i, p ->
            val xy = floatArrayOf(p.x * d.intrinsicWidth, p.y * d.intrinsicHeight)
            imageMatrix.mapPoints(xy)
            // The first point starts the path, and each later point adds a straight segment to it.
            if (i == 0) path.moveTo(xy[0] + paddingLeft, xy[1] + paddingTop)
            else path.lineTo(xy[0] + paddingLeft, xy[1] + paddingTop)
        }
        canvas.drawPath(path, linePaint)
    }
}
