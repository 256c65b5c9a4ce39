/*
 * Draws the image with a mask over the image's on-screen area, leaving a transparent hole shaped
 * like an SVG path that the user can drag, pinch and rotate with one or two fingers. setSvgPath
 * parses the path into a unit-width shape. Before the next draw, it fits the image into the view
 * as drawBounds and places the shape from the stencil. onSizeChanged rebuilds the mask bitmap and
 * places the shape again from its normalized stencil. onDraw cuts the shape into the mask through
 * a matrix built from the normalized path, drawBounds and positioning; touch gestures update
 * positioning while the view is attached, and getCurrentStencil turns positioning back into
 * drawBounds-relative values.
 */
package com.garviria.renrenex.cutout.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBStencil
import com.garviria.common.CBTransform
import com.garviria.renrenex.cutout.CutoutResIds
import com.garviria.renrenex.touch.CTouch
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.GestureTransform
import com.garviria.renrenex.touch.fromEvents
import com.garviria.renrenex.touch.toCBTransform
import com.garviria.util.android.ext.aspectRatio
import com.garviria.util.debug.logErrorMessage
import com.garviria.util.model.aspectRatio
import com.garviria.util.rxutil.pairwise
import com.garviria.widget.util.InvalidatingProperty
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import svg.SvgPathParser

@SuppressWarnings("CheckResult")
class ShapeCutoutImageView : androidx.appcompat.widget.AppCompatImageView {

    companion object

    /**
     * Colour of the mask when the checkerboard is off, read from resources in initViewState.
     */
    private var maskBackgroundColor: Int = 0
    /**
     * Full-view mask layer that drawCutout paints and then draws over the image; it stays null
     * until the view has a nonzero size.
     */
    private var cutoutBitmap: Bitmap? = null
    private var stencil: CBStencil? = null
    /**
     * Shape centre in view pixels, rotation, and a scale that is a fraction of drawBounds' width;
     * it is null until a stencil is placed, and drawing and gestures do nothing until then.
     */
    private var positioning: CBPositioning? = null
    private lateinit var gestureObservable: Observable<Observable<CTouchEvent>>


    /**
     * Raw bounds of the parsed SVG path, kept only for its height-to-width ratio.
     */
    private val stencilBounds = RectF()
    /**
     * The SVG path moved to the origin and scaled to unit width, so its height equals
     * stencilBounds' height divided by its width.
     */
    private var shapePath = Path()
    /**
     * The part of the view the fitted image occupies; the mask and all normalized values are
     * relative to it.
     */
    private val drawBounds = RectF()
    var isUsingCheckerBoard: Boolean by InvalidatingProperty(initValue = false)
    private val tilePaint by lazy { MaskBrushPaint(context) }
    /**
     * Draws into cutoutBitmap once onSizeChanged has attached the bitmap.
     */
    private val maskCanvas = Canvas()
    private val disposables = CompositeDisposable()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViewState(context)
    }

    private fun initViewState(context: Context) {
        maskBackgroundColor = ContextCompat.getColor(context, CutoutResIds.firstResId)

        gestureObservable = CTouch.touchEvents(this)
    }

    /**
     * Rebuilds the whole mask on every draw, so a moved shape leaves no old hole behind.
     */
    private fun drawCutout(canvas: Canvas, normalizedPath: Path) {
        val drawingPositioning = positioning ?: return
        val bitmap = cutoutBitmap ?: return

        maskCanvas.apply {
            save()

            // Only the image area is masked, so letterbox margins stay as the new bitmap started
            // them.
            clipRect(drawBounds)

            if (isUsingCheckerBoard) {
                drawPaint(tilePaint)
            } else {
                // SRC mode replaces the pixels, so the alpha cleared by the previous frame's hole
                // is overwritten.
                drawColor(maskBackgroundColor, PorterDuff.Mode.SRC)
            }

            // The path is copied so shapePath stays normalized for the next frame.
            val path = Path(normalizedPath).apply {
                val transformationMatrix = Matrix().apply {
                    // Bounds are applied first: the shape is centred on the origin and sized to
                    // drawBounds, and only then scaled, rotated about its own centre and moved to
                    // the positioning point.
                    applyBoundsToMatrix(this)
                    applyPositioningToMatrix(drawingPositioning, this)
                }

                transform(transformationMatrix)
            }

            clipPath(path)
            // CLEAR inside the shape clip makes those pixels fully transparent, which is the hole
            // the image shows through.
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            // Restoring drops both clips so the next frame starts from an unclipped canvas.
            restore()
        }

        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    private fun applyPositioningToMatrix(drawingPositioning: CBPositioning, matrix: Matrix) {
        // postRotate without a pivot turns about the origin, which is the shape centre after
        // applyBoundsToMatrix, and the translate is applied last so the rotation does not move the
        // centre.
        matrix.postScale(drawingPositioning.scale, drawingPositioning.scale)
        matrix.postRotate(drawingPositioning.rotateInDegree)
        matrix.postTranslate(drawingPositioning.point.x, drawingPositioning.point.y)
    }

    private fun applyBoundsToMatrix(matrix: Matrix) {
        // The unit-width path is height/width tall, so this puts its centre on the origin; for
        // example, a 200×100 path becomes 1 × 0.5 and moves by (-0.5, -0.25).
        matrix.postTranslate(-0.5f, -(stencilBounds.height() / stencilBounds.width()) / 2)

        // The normalized path has unit width, so a uniform scale by the draw bounds' width
        // keeps the shape's aspect ratio
        matrix.postScale(+drawBounds.width(), drawBounds.width())
    }

    /**
     * Gives the inverse of updatePositioning's moved-stencil branch. With drawBounds
     * (0,250,1000,750) and a point of (500,500), the centre comes out as (0.5, 0.5). check throws
     * IllegalStateException if no stencil has been placed yet.
     */
    fun getCurrentStencil(): CBStencil {
        val stencil = stencil
        val positioning = positioning
        check(stencil != null && positioning != null)

        val normalizedCenterX =
            (positioning.point.x - drawBounds.left) / drawBounds.width()
        val normalizedCenterY =
            (positioning.point.y - drawBounds.top) / drawBounds.height()
        val normalizedRotationRadians = positioning.rotateInRadians
        // heightScale multiplies the width scale by the drawBounds and stencil aspect ratios, so
        // it is the shape's height as a fraction of drawBounds' height.
        val widthScale = positioning.scale * (drawBounds.width() / drawBounds.height())
        val normalizedHeightScale =
            widthScale * (stencilBounds.height() / stencilBounds.width())

        return stencil.copy(
            centerX = normalizedCenterX,
            centerY = normalizedCenterY,
            angle = normalizedRotationRadians,
            widthScale = positioning.scale,
            heightScale = normalizedHeightScale
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The gesture stream is built again on each attach because detaching clears its
        // subscription.
        subscribeGestures()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.clear()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawCutout(canvas, shapePath)
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        // The mask covers the whole view and is rebuilt on every size change. It needs an alpha
        // channel for the cleared hole. A view with no area has nothing to mask.
        if (w == 0 || h == 0) return
        // A new mask bitmap replaces the old one at each size change, and the canvas is pointed at
        // it on the next line.
        cutoutBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444)
        maskCanvas.setBitmap(cutoutBitmap)
        // This waits for the pre-draw pass, when the new size and drawable are in place, before
        // bounds are recomputed.
        doOnPreDraw {
            runWithDrawableBitmap { bitmap ->
                // The shape as the user left it, taken before the draw bounds change.
                val currentStencil = if (positioning != null) getCurrentStencil() else stencil
                updateDrawBounds(bitmap)
                currentStencil?.let { updatePositioning(it) }
                invalidate()
            }
        }
    }

    /**
     * Placement waits until the next pre-draw so the view's size and drawable are known.
     */
    fun setSvgPath(stencil: CBStencil) {
        this.stencil = stencil

        doOnPreDraw {
            runWithDrawableBitmap { bitmap ->
                updateDrawBounds(bitmap)
                updateShapePath(stencil)
                updatePositioning(stencil)
                invalidate()
            }
        }
    }

    /**
     * Fits the bitmap inside the view, centred. For example, a 1000×1000 view and a 2000×1000
     * bitmap (ratio 2) give a scaled height of 500 and an offset of 250, so drawBounds is
     * (0,250,1000,750).
     */
    private fun updateDrawBounds(bitmap: Bitmap) {
        val viewAspectRatio = this.aspectRatio
        val bitmapAspectRatio = bitmap.aspectRatio()

        if (bitmapAspectRatio > viewAspectRatio) {
            val scaledHeight = width / bitmapAspectRatio

            val offsetY = (height - scaledHeight) / 2

            drawBounds.set(0f, offsetY, width.toFloat(), scaledHeight + offsetY)
        } else {
            val scaledWidth = height * bitmapAspectRatio
            val offsetX = (width - scaledWidth) / 2

            drawBounds.set(offsetX, 0f, scaledWidth + offsetX, height.toFloat())
        }
    }

    private fun updateShapePath(stencil: CBStencil) {
        // The path is moved to the origin and scaled so its width is 1; for example, bounds
        // (10,20,210,120) give a 1 × 0.5 path.
        shapePath = SvgPathParser.parsePath(stencil.svgPath).apply {
            computeBounds(stencilBounds, true)

            val transformationMatrix = Matrix().apply {
                postTranslate(-stencilBounds.left, -stencilBounds.top)
                val transformationScale = 1f / stencilBounds.width()
                postScale(transformationScale, transformationScale)
            }

            transform(transformationMatrix)
        }
    }

    private fun updatePositioning(stencil: CBStencil) {
        // Throws IllegalArgumentException if the image has no width on screen.
        require(drawBounds.width() > 0)

        val positioning: CBPositioning

        val offsetLeft = drawBounds.left
        val offsetTop = drawBounds.top

        // A stencil that has not been moved is centred at 75% size. For a shape narrower than the
        // image area, the scale is reduced so that its height, not its width, takes up 75%: a
        // stencil ratio of 0.5 in a draw ratio of 1 gives 0.375 of the width and 0.75 of the
        // height.
        if (stencil.isNotMoved) {
            val stencilAspectRatio = stencilBounds.aspectRatio()
            val drawAspectRatio = drawBounds.aspectRatio()
            val scale =
                if (stencilAspectRatio < drawAspectRatio) {
                    0.75f * stencilAspectRatio / drawAspectRatio
                } else {
                    0.75f
                }

            positioning = CBPositioning(
                point = CBPointF(
                    offsetLeft + drawBounds.width() / 2.0,
                    offsetTop + drawBounds.height() / 2.0
                ),
                scale = scale
            )
        } else {
            positioning = CBPositioning(
                point = CBPointF(
                    stencil.centerX * drawBounds.width() + offsetLeft,
                    stencil.centerY * drawBounds.height() + offsetTop
                ),
                rotateInRadians = stencil.angle,
                scale = stencil.widthScale
            )
        }

        this.positioning = positioning
    }

    /**
     * Only a BitmapDrawable runs the action; with any other drawable, bounds and positioning keep
     * their previous values.
     */
    private fun runWithDrawableBitmap(action: (Bitmap) -> Unit) {
        drawable.let { drawable ->
            if (drawable is BitmapDrawable) {
                action(drawable.bitmap)
            } else {
                logErrorMessage("You should give drawable", "ShapeCutoutImageView")
            }
        }
    }

    private fun subscribeGestures() {
        // share() lets the flatMap below use one upstream touch subscription.
        gestureObservable = CTouch.touchEvents(this)
            .share()

        gestureObservable
            .flatMap { touchEvents -> positioning?.let { createPositioningStream(touchEvents, it) } ?: Observable.empty() }
            .subscribe { newPositioning ->
                positioning = newPositioning
                invalidate()
            }
            .addTo(disposables)
    }

    private fun createPositioningStream(
        touchEvents: Observable<CTouchEvent>, position: CBPositioning
    ): Observable<CBPositioning> {
        // scan first emits the starting positioning and then applies the transform of each pair of
        // consecutive events to the running value.
        return touchEvents
            .pairwise()
            .filter(TwoPointerFilter::invoke)
            .map(PointerTransformMapper::invoke)
            .scan(position, PositioningAccumulator::invoke)
    }

    private object TwoPointerFilter : Function1<Pair<CTouchEvent, CTouchEvent>, Boolean> {
        override fun invoke(events: Pair<CTouchEvent, CTouchEvent>): Boolean {
            val (first, second) = events
            // Pairs where either event has three or more touches are dropped, so those frames do
            // not move the shape.
            return first.touches.size <= 2 && second.touches.size <= 2
        }
    }

    private object PointerTransformMapper : Function1<Pair<CTouchEvent, CTouchEvent>, GestureTransform> {
        override fun invoke(events: Pair<CTouchEvent, CTouchEvent>): GestureTransform {
            // The accumulator reads only event1 and event2 from this result and computes its
            // transform again about the shape's centre.
            return fromEvents(CBPointF(), events.first, events.second)
        }
    }

    private object PositioningAccumulator : Function2<CBPositioning, GestureTransform, CBPositioning> {
        override fun invoke(
            prev: CBPositioning, touchTransform: GestureTransform
        ): CBPositioning {
            val currentRealPoint = CBPointF(prev.point.x, prev.point.y)

            val touchPoint0 = touchTransform.event1.touches[0].pointCopy
            val touchPoint1 = touchTransform.event2.touches[0].pointCopy
            // This is the midpoint of the first finger before and after the step; for example,
            // (100,100) to (120,100) gives (110,100).
            val centralPoint = CBPointF(
                (touchPoint0.x + touchPoint1.x) / 2,
                (touchPoint0.y + touchPoint1.y) / 2
            )

            // The gesture transform is computed with the shape's current centre as its reference
            // point.
            val transform =
                fromEvents(currentRealPoint, touchTransform.event1, touchTransform.event2)

            // With the centre at (500,500) and the midpoint at (110,100), this offset is
            // (390,400). It is subtracted before the gesture transform and added back after it.
            val vectorFromCentralX = currentRealPoint.x - centralPoint.x
            val vectorFromCentralY = currentRealPoint.y - centralPoint.y

            return prev
                .transform(
                    // current point to center
                    transform = CBTransform(
                        move = CBPointF(
                            vectorFromCentralX * -1, -1 * vectorFromCentralY
                        )
                    )
                )
                .transform(transform = transform.toCBTransform())
                .transform(
                    // center to point after transform
                    transform = CBTransform(
                        move = CBPointF(
                            vectorFromCentralX, vectorFromCentralY
                        )
                    )
                )
        }
    }
}
