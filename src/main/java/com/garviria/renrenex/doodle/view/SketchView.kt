package com.garviria.renrenex.doodle.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.brush.DrawingCanvas
import app.brush.Stroke
import app.brush.TransformMatrix
import app.gesture.DragBeginEvent
import app.gesture.DragDoingEvent
import app.gesture.DragEndEvent
import app.gesture.GestureDetectorObservable
import app.gesture.GestureEvent
import app.gesture.Pointer
import app.gesture.TapEvent
import com.garviria.reactive.util.ReactiveUtils
import gesture.GestureDetector2
import io.reactivex.Observable
import java.io.InputStream

/**
 * The doodle canvas: a width-by-height layer fitted into the view over its background picture.
 * Strokes keep their points in units of the layer (0..1), and the gestures it reports carry their
 * pointers in the same units.
 */
class SketchView(context: Context, attrs: AttributeSet?) : View(context, attrs), DrawingCanvas {

    private val gestureDetector: GestureDetector2 by lazy(TouchConfigProvider(this))
    private val strokes: ArrayList<Stroke> = StrokeListProvider()
    private val paint: Paint = DefaultPaintProvider().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val eraser = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private var canvasWidth = 1
    private var canvasHeight = 1
    private var canvasColor = 0
    private var background: Bitmap? = null
    private val fit = Matrix()
    private val inverse = Matrix()
    private var touching = false

    override val matrixOfTargetToParent: TransformMatrix get() = AndroidTransformMatrix(fit)

    /**
     * The gestures on the view. A tap is the detector's tap once the finger is up; the down and up
     * of every touch come as taps too, and those are left out.
     */
    fun observeGestures(): Observable<GestureEvent> =
        GestureDetectorObservable(gestureDetector, null)
            .flatMap { it }
            .filter { it !is TapEvent || !touching }
            .map { it.inUnits() }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) touching = true
        gestureDetector.onTouchEvent(event, null, null)
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) touching = false
        return true
    }

    private fun GestureEvent.inUnits(): GestureEvent = when (this) {
        is TapEvent -> toUnits(Pointer(x, y)).let { copy(x = it.x, y = it.y) }
        is DragBeginEvent -> copy(startPointer = toUnits(startPointer))
        is DragDoingEvent -> copy(startPointer = toUnits(startPointer), stopPointer = toUnits(stopPointer))
        is DragEndEvent -> copy(startPointer = toUnits(startPointer), stopPointer = toUnits(stopPointer))
        else -> this
    }

    private fun toUnits(pointer: Pointer): Pointer {
        val pts = floatArrayOf(pointer.x, pointer.y)
        fit.invert(inverse)
        inverse.mapPoints(pts)
        return Pointer(pts[0] / canvasWidth, pts[1] / canvasHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitCanvas()
    }

    private fun fitCanvas() {
        fit.setRectToRect(
            RectF(0f, 0f, canvasWidth.toFloat(), canvasHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        invalidate()
    }

    override fun observeStrokeCount(): Observable<Int> =
        // Strokes are drawn as they come, so the canvas is always fully drawn.
        Observable.just(100)

    override fun newCanvas(width: Int, height: Int, color: Int): Observable<Any> {
        canvasWidth = width
        canvasHeight = height
        canvasColor = color
        fitCanvas()
        return Observable.just(ReactiveUtils.UNIT)
    }

    override fun clear() {
        strokes.clear()
        invalidate()
    }

    override fun addStrokes(strokes: List<Stroke>) {
        this.strokes.addAll(strokes)
        invalidate()
    }

    /** The strokes drawn so far give way to the given ones (the model's, once a stroke ends). */
    override fun removeStrokes(strokes: List<Stroke>) {
        this.strokes.clear()
        addStrokes(strokes)
    }

    /** A stroke being drawn: shown from its first points on, and redrawn as points come. */
    override fun insertStroke(stroke: Stroke, from: Int) {
        if (!strokes.contains(stroke)) strokes.add(stroke)
        invalidate()
    }

    override fun hasStrokes(): Boolean = false

    override fun replaceStrokes(strokes: List<Stroke>) = removeStrokes(strokes)

    override fun setBackground(background: InputStream) {
        this.background = BitmapFactory.decodeStream(background)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.concat(fit)
        canvas.clipRect(0f, 0f, canvasWidth.toFloat(), canvasHeight.toFloat())
        canvas.drawColor(canvasColor)
        background?.let {
            canvas.drawBitmap(it, null, RectF(0f, 0f, canvasWidth.toFloat(), canvasHeight.toFloat()), null)
        }
        // Erasers clear the strokes' own layer, not the picture under it.
        canvas.saveLayer(null, null)
        strokes.forEach { stroke ->
            paint.color = stroke.color
            paint.xfermode = if (stroke.isClosed) eraser else null
            paint.strokeWidth = stroke.width * canvasWidth
            // One line through the points of all its polylines; a single point is a dot.
            val points = stroke.points.flatMap { it.points }
            if (points.size == 1) canvas.drawPoint(points[0].x * canvasWidth, points[0].y * canvasHeight, paint)
            for (i in 1 until points.size) {
                canvas.drawLine(
                    points[i - 1].x * canvasWidth, points[i - 1].y * canvasHeight,
                    points[i].x * canvasWidth, points[i].y * canvasHeight, paint
                )
            }
        }
        canvas.restore()
        canvas.restore()
    }
}
