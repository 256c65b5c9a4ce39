/*
 * Renders a sketch scrap's strokes into an offscreen ARGB bitmap and draws that bitmap inside the
 * collage, or the live strokes while isDrawing is true. bindSketch stores the model, recomputes
 * bounds and matrices, then allocates a bitmap sized to bounds on the computation scheduler and
 * paints every stroke into it on the render scheduler, guarded by needsRedraw. Stroke points and
 * widths are normalized and scaled by width and height at draw time. The bitmap and its canvas are
 * shared between the background allocation, the render pass, order and drawAbove. onAttached
 * rebinds whenever the widget's source emits a sketch, and a selected view also draws an outline,
 * a crosshair and debug labels.
 */
package com.garviria.renrenex.collageview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Xfermode
import android.text.TextUtils

import com.garviria.renrenex.editor.widget.DoodleScrapWidget
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.util.ActivityHelper
import com.garviria.util.android.ext.drawTextLines
import androidx.core.graphics.withSave

import app.brush.Stroke
import com.garviria.renrenex.doodle.data.EraserStroke
import sketch.SketchModel

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("MemberVisibilityCanBePrivate")
class SketchScrapView(
    widget: DoodleScrapWidget,
    parent: CollageView?,
    renderScheduler: Scheduler
) : CollageScrapRenderer<DoodleScrapWidget>(widget, parent, renderScheduler) {

    /**
     * Wraps strokeBitmap; both are set together during allocation and cleared in onInitialize, and
     * the render subscriber skips its work while this is null.
     */
    private var strokeCanvas: Canvas? = null
    private var strokeBitmap: Bitmap? = null
    private var sketch: SketchModel? = null

    /**
     * Filled by buildStrokesSummary; once it is non-empty it is reused as is.
     */
    private var strokesSummary: String? = null

    // render properties
    private val needsRedraw = AtomicBoolean()
    private val strokePaint = Paint()
    private val strokePath = Path()
    /**
     * CLEAR mode makes eraser strokes wipe pixels to transparent instead of painting their color.
     */
    private val clearXfermode: Xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    /**
     * Created on first use, which happens only when the view is selected.
     */
    private val labelPaint by lazy { Paint() }
    private val outlinePaint by lazy { Paint() }

    init {
        strokePaint.strokeCap = Paint.Cap.ROUND
        strokePaint.strokeJoin = Paint.Join.ROUND
        strokePaint.style = Paint.Style.STROKE
        strokePaint.isAntiAlias = true
        strokePaint.isDither = true

        // Colors and sizes are set only if the view is selected at construction; drawAbove resets
        // style and size itself on each selected draw.
        if (isSelected) {
            initDebugPaints()
        }

        // The model's sketch must be non-null here or construction throws.
        bindSketch(widget.pcSketchScrapModel.sketch!!)
    }

    private fun initDebugPaints() {
        labelPaint.apply {
            isAntiAlias = true
            color = Color.RED
            textSize = 28f
            strokeWidth = 10f
        }

        outlinePaint.apply {
            isAntiAlias = true
            color = Color.GREEN
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
    }

    private fun bindSketch(sketch: SketchModel) {
        this.sketch = sketch

        // Bounds must be current before the render observable runs, because the bitmap is sized
        // from them.
        updateBounds()
        updateMatrices()

        // render queued spline from sketch model to the sketch layer
        createRenderObservable()
            .observeOn(renderScheduler)
            .subscribe {
                // Null before allocation or after onInitialize; the whole pass is then skipped,
                // including the change signal and the loading reset.
                val canvas = strokeCanvas ?: return@subscribe

                // Only a fresh allocation sets the flag, so strokes are painted once per new
                // bitmap.
                if (needsRedraw.get()) {
                    drawSketch(canvas, sketch)
                    needsRedraw.set(false)
                }

                changeSubject.onNext(Unit)
                setLoading(false)
            }
            .addTo(disposables)
    }

    private fun createRenderObservable() = Observable
        .fromCallable {
            // A 300x200 bounds gives a 300x200 bitmap of 240,000 bytes at 4 bytes per pixel;
            // zero-sized bounds make createBitmap throw.
            val bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
            strokeBitmap = bitmap
            strokeCanvas = Canvas(bitmap)
            needsRedraw.set(true)
        }
        .doOnSubscribe { setLoading(true) }
        .subscribeOn(Schedulers.computation())
        .onErrorReturn {}

    @Suppress("DEPRECATION")
    private fun buildStrokesSummary(): String? {
        // Three strokes with 4, 1 and 7 segments give "[4,1,7]".
        if (TextUtils.isEmpty(strokesSummary)) {
            val sb = StringBuilder()
            sb.append("[")


            val strokes = (scrapWidget.scrap as PCSketchScrapModel).sketch!!.strokes
            val size = strokes.size
            for (i in 0 until size) {
                val stroke = strokes[i]
                sb.append(stroke.size())
                if (i < strokes.size - 1) {
                    sb.append(",")
                }
            }
            sb.append("]")
            strokesSummary = sb.toString()
        }

        return strokesSummary
    }

    @Suppress("DEPRECATION")
    private fun drawStroke(canvas: Canvas,
                           stroke: Stroke) {
        strokePaint.color = stroke.color
        // Width is relative to the scrap width: 0.02 on a 500-wide scrap draws a 10-unit line.
        strokePaint.strokeWidth = stroke.width * width
        if (stroke is EraserStroke) {
            strokePaint.xfermode = clearXfermode
        } else {
            strokePaint.xfermode = null
        }

        strokePath.reset()
        // A single segment has no path to follow, so a one-unit horizontal line from its first
        // point shows as a round dot.
        if (stroke.size() - 0 == 1) {
            val ctrlPoint = stroke.getPoint(0).getPointAt(0)
            strokePath.moveTo(ctrlPoint.x * width, ctrlPoint.y * height)
            strokePath.lineTo(ctrlPoint.x * width + 1f, ctrlPoint.y * height)
        } else {
            for (i in 0 until stroke.size()) {
                val segment = stroke.getPoint(i)
                // The first segment only sets the start position, taken from its last point.
                if (i == 0) {
                    // first segment point
                    strokePath.moveTo(segment.getPointAt(segment.pointCount - 1).x * width, segment.getPointAt(segment.pointCount - 1).y * height)
                } else if (segment.pointCount == 3) {
                    // cubic bezier
                    strokePath.cubicTo(segment.getPointAt(0).x * width, segment.getPointAt(0).y * height,
                        segment.getPointAt(1).x * width, segment.getPointAt(1).y * height,
                        segment.getPointAt(2).x * width, segment.getPointAt(2).y * height)
                } else if (segment.pointCount == 2) {
                    // quadratic bezier
                    strokePath.quadTo(segment.getPointAt(0).x * width, segment.getPointAt(0).y * height,
                        segment.getPointAt(1).x * width, segment.getPointAt(1).y * height)
                } else {
                    // Any other point count draws a straight line to the segment's last point.
                    strokePath.lineTo(segment.getPointAt(segment.pointCount - 1).x * width, segment.getPointAt(segment.pointCount - 1).y * height)
                }
            }
        }
        canvas.drawPath(strokePath, strokePaint)
    }

    private fun drawSketch(canvas: Canvas,
                           sketch: SketchModel) {
        // Strokes are drawn in list order, so later strokes, erasers included, act on earlier
        // ones; a null entry throws.
        sketch.strokes.forEach { drawStroke(canvas, it!!) }
    }

    // region CollageScrapRenderer Functions

    override fun onInitialize() {
        // With both cleared, order reports 0 and drawAbove draws no bitmap until a new render
        // allocates one.
        strokeCanvas = null
        if (strokeBitmap != null) {
            strokeBitmap = null
        }
    }

    override fun onAttached() {
        super.onAttached()

        // Each sketch from the source rebinds, allocating and rendering a fresh bitmap.
        scrapWidget.sourceObservable
            .subscribe { bindSketch(it!!) }
            .addTo(disposables)
    }

    /**
     * The bitmap's byte count, for example 240,000 for 300x200, or 0 without a bitmap.
     */
    override val order: Int
        get() = if (strokeBitmap != null) strokeBitmap!!.byteCount else 0

    override fun drawAbove(canvas: Canvas) {
        canvas.save()
        // All drawing below happens in the scrap's space, where bounds are centered on the origin.
        canvas.concat(currentMatrix)

        val viewScale = scale
        canvas.withSave {
            // Moving to the top-left of bounds puts the bitmap's and the strokes' (0,0) at the
            // scrap's corner.
            translate(bounds.left.toFloat(), bounds.top.toFloat())

            if (isDrawing) {
                // A separate layer keeps eraser CLEAR strokes from wiping content beneath the
                // scrap while drawing live.
                canvas.saveLayer(null, null)
                sketch?.let { drawSketch(canvas, it) } ?: return@withSave
                canvas.restore()
            } else {
                val sb = strokeBitmap
                if (sb != null) drawBitmap(sb, 0f, 0f, null)
            }
        }

        if (isSelected) {
            outlinePaint.style = Paint.Style.STROKE
            // Dividing by the view scale keeps the outline about 3 pixels on screen; scale 2 gives
            // 1.5 units.
            outlinePaint.strokeWidth = 3f / viewScale
            canvas.drawRect(bounds.left.toFloat(),
                bounds.top.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                outlinePaint)
            // Crosshair marks the scrap's center, which is the origin after concat.
            canvas.drawLine(-25f, 0f, 25f, 0f, outlinePaint)
            canvas.drawLine(0f, -25f, 0f, 25f, outlinePaint)

            labelPaint.style = Paint.Style.FILL
            labelPaint.textSize = 28f / viewScale
            val fontHeight = labelPaint.fontSpacing
            val originX = bounds.left.toFloat()
            // Places the five label lines above the top edge of bounds.
            val originY = bounds.top - 3.5f * fontHeight

            val textLines = arrayOf(
                String.format(Locale.ENGLISH, "cx=%.3f, cy=%.3f", centerX, centerY),
                String.format(Locale.ENGLISH, "w=%.3f, h=%.3f", width, height),
                String.format(Locale.ENGLISH, "scale=%.3f", viewScale),
                String.format(Locale.ENGLISH,
                    "strokes=%s",
                    buildStrokesSummary()),
                String.format(Locale.ENGLISH,
                    "usage=%s",
                    ActivityHelper.byteCountToDisplaySize(order))
            )

            canvas.drawTextLines(textLines.asList(),
                originX,
                originY,
                fontHeight,
                labelPaint)
        }

        // Undoes the save and concat from the start of this method.
        canvas.restore()
    }

    protected fun updateBounds() {
        // Integer halves truncate: width 301 gives -150..150, a 300-wide rect.
        val w = width.toInt()
        val h = height.toInt()
        bounds = Rect(-w / 2, -h / 2, w / 2, h / 2)
    }

    companion object
}
