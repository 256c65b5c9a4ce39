/*
 * Lets the user paint an add or erase mask over a displayed image, and pan, rotate and zoom it
 * with two fingers. bind splits one shared gesture stream in two: two-finger gestures update
 * transformMatrix and its inverse, and one-finger gestures build currentPath in bitmap
 * coordinates, then hand it to the store on release. Each AutoCut emission from the store, and
 * each new image, calls updateMask. That scales the cutout mask to the original bitmap, replays
 * the saved strokes onto it and publishes a preview. onDraw draws the live path straight into that
 * mask bitmap and overlays the mask on the image. No mask exists until both an image and a cutout
 * have arrived.
 */
package com.garviria.renrenex.cutout.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.garviria.common.CBPointF
import com.garviria.common.toDegree
import com.garviria.renrenex.cutout.CutoutDimens
import com.garviria.renrenex.cutout.CutoutResIds
import com.garviria.renrenex.cutout.domain.CutoutMode
import com.garviria.renrenex.cutout.domain.CutoutStore
import com.garviria.renrenex.cutout.domain.Drawing
import cutout.params.AutoCut
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.touch.CTouch
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.GestureTransform
import com.garviria.renrenex.touch.fromEvents
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.pairWithPrevious
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.widget.util.InvalidatingProperty
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.rxkotlin.addTo
import app.cyvozo.BitmapFilterResult
import kotlin.math.sqrt

@Suppress("SpellCheckingInspection")
class MaskBrushImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Store for strokes, brush mode and preview. It is set in bind and cleared in unbind, so every
     * use is null-safe.
     */
    private var previewWidget: CutoutStore? = null

    /**
     * Mask bitmap at original-image size. It stays null until the first updateMask completes, and
     * until then onDraw draws no overlay.
     */
    private var rawMask: BitmapFilterResult? = null
    /**
     * Kept so that whichever of setImageBitmap or a store update arrives second can still build
     * the mask.
     */
    private var cutout: AutoCut? = null
    private var originalBitmap: Bitmap? = null

    // Current input path
    private var currentPath: Path? = null

    // Scale the stroke when the users picture is scale
    private var scaleStrokeWithZoom = true

    private val drawingPath: Path = Path()

    private val disposables = CompositeDisposable()
    /**
     * Setting a new mask job disposes the previous one, so a slower, older computation cannot
     * overwrite a newer mask.
     */
    private val maskUpdate = SerialDisposable().also { disposables.add(it) }
    /**
     * Each new one-finger gesture replaces the previous stroke's subscriptions.
     */
    private val strokeDisposables = SerialDisposable().also { disposables.add(it) }

    private val usingCheckerBoardState = InvalidatingProperty(false)
    var isUsingCheckerBoard by usingCheckerBoardState

    private val tilePaintLazy: Lazy<MaskBrushPaint> = lazy { MaskBrushPaintFactory(this)() }
    private val checkerColor: Int = ContextCompat.getColor(
        context, CutoutResIds.secondResId
    )

    /**
     * CLEAR empties mask pixels under the stroke.
     */
    private val erasePaint: Paint = Paint().apply {
        color = Color.TRANSPARENT
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        style = Paint.Style.STROKE
        isAntiAlias = true
        isDither = true
    }

    /**
     * With DST_ATOP, a pixel under the stroke takes the stroke's alpha and keeps its own colour
     * where it was opaque. A transparent pixel becomes opaque white.
     */
    private val addPaint: Paint = Paint().apply {
        color = Color.WHITE
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        style = Paint.Style.STROKE
        isAntiAlias = true
        isDither = true
    }

    private val tilePaint get() = tilePaintLazy.value

    /**
     * Erase is used until brushMode first emits ADD.
     */
    private var currentPaint: Paint = erasePaint

    /**
     * Has no bitmap until drawStrokesOnMask attaches rawMask. onDraw only draws into it once
     * rawMask is non-null.
     */
    private val maskCanvas: Canvas = Canvas()

    private val baseStrokeWidth = resources.getDimension(CutoutDimens.baseStrokeWidth)

    /**
     * Gesture transform applied to the whole view in onDraw. inverseTransform is recomputed after
     * every change so touch mapping stays in step with it.
     */
    private val transformMatrix: Matrix = Matrix()
    private var imageInverseMatrix = Matrix()
    private var inverseTransform = Matrix()
    /**
     * Reused buffer for mapping one touch point.
     */
    private var touchPoint = FloatArray(2)

    private val eventSenderLazy = lazy { ServiceLocator.get(AnalyticsEvents::class.java) }
    private val eventSender get() = eventSenderLazy.value

    /**
     * Checked when a gesture starts and again when the live path is drawn.
     */
    var canDraw: Boolean = true

    init {
        erasePaint.strokeWidth = baseStrokeWidth
        addPaint.strokeWidth = baseStrokeWidth
    }

    /**
     * The copy is mutable ARGB_8888 so a Canvas can draw on it. It is scaled to the original
     * bitmap's size, so a 512x512 mask for a 2048x1536 image becomes 2048x1536 and matches the
     * stroke coordinates.
     */
    private fun createRawMask(mask: BitmapHolder, originalBitmap: Bitmap): BitmapFilterResult {
        // Scale a mutable copy of the mask to the size of the original bitmap
        val scaledRawMask = Bitmap.createScaledBitmap(
            mask.data.copy(Bitmap.Config.ARGB_8888, true),
            originalBitmap.width,
            originalBitmap.height,
            true
        )
        return BitmapFilterResult(scaledRawMask)
    }

    private fun drawStrokesOnMask(
        rawMask: BitmapFilterResult, drawingList: List<Drawing>
    ) {
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        drawingPath.reset()
        maskCanvas.setBitmap(rawMask.getBitmap())

        if (drawingList.isNotEmpty()) {
            maskCanvas.save()
            // Replays every saved stroke in list order, so later strokes win. Anything other than
            // ADD erases, using the paints' current stroke width.
            drawingList.forEach { drawing ->
                val paint = if (drawing.brushMode == CutoutMode.ADD) addPaint else erasePaint
                maskCanvas.drawPath(drawing.path, paint)
            }
            maskCanvas.restore()
        }
    }

    private fun reportActiveTool() {
        // Sends one event per stroke start. A null or other mode sends nothing.
        when (previewWidget?.brushMode?.value) {
            CutoutMode.ADD -> eventSender.editClipPicker("pen")
            CutoutMode.ERASE -> eventSender.editClipPicker("eraser")
            else -> {}
        }
    }

    /**
     * Drops events until two consecutive events both have one touch, then ends at the first pair
     * where either has not. Pairs with touch counts (1,1),(1,1),(2,1) pass the first two and then
     * complete, so a second finger ends the stroke.
     */
    private fun singleTouchGestures(gesture: Observable<CTouchEvent>): Observable<CTouchEvent> {
        return gesture.pairWithPrevious()
            // ignore everything that is not involving exactly one finger
            .skipWhile { (current, previous) ->
                current.touches.size != 1 || previous.touches.size != 1
            }.takeWhile { (current, previous) ->
                current.touches.size == 1 && previous.touches.size == 1
            }.map {
                it.first
            }
    }

    /**
     * Same windowing for exactly two touches. Each consecutive pair becomes an incremental
     * transform about the pivot.
     */
    private fun twoTouchTransforms(gesture: Observable<CTouchEvent>, pivot: CBPointF): Observable<GestureTransform> {
        return gesture.pairWithPrevious()
            // ignore everything that is not involving exactly two fingers
            .skipWhile { (current, previous) ->
                current.touches.size != 2 || previous.touches.size != 2
            }.takeWhile { (current, previous) ->
                current.touches.size == 2 && previous.touches.size == 2
            }
            .map { (current, previous) ->
                fromEvents(pivot, current, previous)
            }
    }

    /**
     * Returns silently if the cutout or image is missing. setImageBitmap passes no drawings, so
     * the rebuilt mask has no strokes until the store emits again.
     */
    private fun updateMask(
        nullableCutout: AutoCut?, nullableOriginalBitmap: Bitmap?, drawings: List<Drawing> = emptyList()
    ) {
        nullableCutout ?: return
        val originalBitmap = nullableOriginalBitmap ?: return

        maskUpdate.set(Single.fromCallable {
            // The cast fails if the cutout's mask is not a BitmapHolder.
            createRawMask(nullableCutout.mask as BitmapHolder, originalBitmap)
        }.subscribeIoObserveMainSingle().subscribe { rawMaskResult ->
            rawMask = rawMaskResult
            // Strokes are replayed only after the fresh mask exists, so none carry over from the
            // previous mask bitmap.
            drawStrokesOnMask(rawMaskResult, drawings)
            previewWidget?.previewImage(BitmapHolder(rawMaskResult.getBitmap()))
            postInvalidate()
        })
    }

    /**
     * Post-concatenation applies each increment after all earlier ones. Rotation and scale have no
     * pivot, so they act about the view origin, and postRotate needs degrees.
     */
    private fun applyTransform(transform: GestureTransform) {
        val rotate = transform.rotate.toDegree()

        transformMatrix.run {
            postTranslate(transform.move.x, transform.move.y)
            postRotate(rotate)
            postScale(transform.scale, transform.scale)
        }
        transformMatrix.invert(inverseTransform)
    }

    /**
     * Maps the unit vector (0,0)->(1,0). Its length is the zoom, unaffected by rotation or
     * translation. At zoom 2 the stroke width becomes half the base width, so it keeps its
     * on-screen width under the gesture transform.
     */
    private fun scaleStrokeWidth() {
        if (scaleStrokeWithZoom) {
            val points = floatArrayOf(0f, 0f, 1f, 0f)
            transformMatrix.mapPoints(points)

            val scaleFactor = sqrt((points[0] - points[2]) * (points[0] - points[2]) + (points[1] - points[3]) * (points[1] - points[3]))

            erasePaint.strokeWidth = baseStrokeWidth / scaleFactor
            addPaint.strokeWidth = baseStrokeWidth / scaleFactor
        }
    }

    fun bind(previewWidget: CutoutStore, lifecycleOwner: LifecycleOwner) {
        this.previewWidget = previewWidget

        // Shared so the two-finger and one-finger subscriptions read a single gesture source.
        val touches = CTouch.observeGestures(this).share()

        val pivot = CBPointF()
        touches.flatMap {
            twoTouchTransforms(it, pivot)
        }.subscribe { transform ->
            applyTransform(transform)
            invalidate()
        }.addTo(disposables)

        // canDraw is read once, when a gesture begins.
        touches.filter { canDraw }.map { gesture ->
            singleTouchGestures(gesture)
        }.subscribe { stream ->
            val pointStream = stream
                .map { it.touches[0].pointCopy }.share()
            // Replacing the scope disposes any unfinished previous stroke.
            val strokeScope = CompositeDisposable()
            strokeDisposables.set(strokeScope)

            pointStream.firstElement().subscribe { point ->
                imageMatrix.invert(imageInverseMatrix)
                currentPath = Path()
                touchPoint[0] = point.x
                touchPoint[1] = point.y
                inverseTransform.mapPoints(touchPoint)
                imageInverseMatrix.mapPoints(touchPoint)
                currentPath!!.moveTo(touchPoint[0], touchPoint[1])
                reportActiveTool()
            }.addTo(strokeScope)

            // Fires on lift or when a second finger ends the window, including for a one-point
            // stroke, which stays a lone moveTo. An empty window never fires. The final point
            // itself is not appended. Clearing currentPath stops onDraw from drawing it live.
            pointStream.lastElement().subscribe {
                this@MaskBrushImageView.previewWidget?.addStroke(currentPath)
                currentPath = null
            }.addTo(strokeScope)

            // skipLast(1) holds one event back, so each point is appended one event late and the
            // last one never is.
            pointStream.skip(1).skipLast(1).subscribe { point ->
                touchPoint[0] = point.x
                touchPoint[1] = point.y
                inverseTransform.mapPoints(touchPoint)
                imageInverseMatrix.mapPoints(touchPoint)
                currentPath!!.lineTo(touchPoint[0], touchPoint[1])
                invalidate()
            }.addTo(strokeScope)
        }.addTo(disposables)

        previewWidget.combined.observe(lifecycleOwner) { (source, list) ->
            val originalBitmap = this@MaskBrushImageView.originalBitmap
            // Only AutoCut sources rebuild the mask. Other sources are ignored and the last cutout
            // is kept.
            if (source is AutoCut) {
                this.cutout = source
                updateMask(source, originalBitmap, list)
            }
        }

        previewWidget.brushMode.observe(lifecycleOwner) { mode ->
            when (mode) {
                // Picks the paint for the live stroke. Other modes keep the previous paint.
                CutoutMode.ADD -> currentPaint = addPaint
                CutoutMode.ERASE -> currentPaint = erasePaint
                else -> {}
            }
        }
    }

    fun resetTransform() {
        transformMatrix.reset()
        transformMatrix.invert(inverseTransform)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Concatenating first makes both the image and the mask follow the gesture transform.
        canvas.concat(transformMatrix)

        super.onDraw(canvas)

        rawMask?.let { rawMask ->
            currentPath?.takeIf { canDraw }?.let { path ->
                scaleStrokeWidth()
                maskCanvas.save()
                maskCanvas.drawPath(path, currentPaint)
                maskCanvas.restore()
            }
            val mask = if (isUsingCheckerBoard) {
                // tile the mask according to the width of view
                rawMask.drawExcludingMask { tileCanvas ->
                    tilePaint.setTextureScale(rawMask.width.toFloat() / this@MaskBrushImageView.width.coerceAtLeast(1))
                    tileCanvas.drawPaint(tilePaint)
                }
            } else {
                rawMask.getInvertedImage(checkerColor)
            }
            // imageMatrix aligns the bitmap-sized mask with the image drawn by super.onDraw.
            canvas.drawBitmap(mask, imageMatrix, null)
        }

        canvas.restore()
    }

    fun unbind() {
        // A disposed CompositeDisposable disposes anything later added to it, so a later bind gets
        // no touch subscriptions. LiveData observers are left to their lifecycle owner.
        disposables.dispose()
        previewWidget = null
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // Hold an immutable copy of the bitmap
        bm?.let {
            originalBitmap = Bitmap.createBitmap(it)
            // Rebuilds the mask for the new image, with no strokes.
            updateMask(cutout, originalBitmap)
        }
    }
}
