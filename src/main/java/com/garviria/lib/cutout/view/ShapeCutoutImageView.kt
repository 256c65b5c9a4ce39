/*
 * Draws an image with a dimming layer over it, leaving a transparent hole in the shape of an SVG
 * stencil that the user can move, scale and rotate with touch gestures. setSvgPath parses the
 * stencil into a path one unit wide and places it in view pixels. On each draw, that path is
 * mapped through the current positioning and cut out of an offscreen mask bitmap, which is then
 * drawn over the image. Gestures fold pointer motion into the positioning, and getCurrentStencil
 * converts it back into fractions of the displayed image rectangle.
 */
package com.garviria.lib.cutout.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBStencil
import com.garviria.common.CBTransform
import com.garviria.lib.cutout.R
import com.garviria.util.rxutil.pairwise
import core.common.graphics.svg.SvgPathParser
import core.common.touch.gesture.TouchEvent
import core.common.touch.gesture.TouchPoint
import core.common.touch.gesture.TouchTransformUtils
import core.common.touch.gesture.observable.CBTouch
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * Image view that fills everything outside a movable stencil shape with a mask color.
 */
class ShapeCutoutImageView : AppCompatImageView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(context)
    }

    private fun initialize(context: Context) {
        // Overwritten with a shared stream in observeGestures, so the value set here only fills
        // the lateinit field until the view is attached.
        fillColor = ContextCompat.getColor(context, R.color.cutout_mask)
        gestureObservable = CBTouch.gesturesFromView(this)
    }

    /**
     * Template passed to setSvgPath; getCurrentStencil copies it with updated placement values.
     */
    private var stencil: CBStencil? = null

    // image
    private var fillColor: Int = 0
    /**
     * Stencil outline in unit space, from x 0 to 1 and y 0 to height/width of the SVG bounds; it
     * is never mutated after buildStencilPath assigns it.
     */
    private var clipPath = Path()
    /**
     * Stencil center, scale and rotation in view pixels; null until setSvgPath's pre-draw pass
     * runs, and nothing is drawn or tracked while it is null.
     */
    private var positioning: CBPositioning? = null

    // image rect info
    private val stencilBounds = RectF()
    /**
     * View-sized offscreen layer that maskCanvas draws into; recreated on every non-zero size
     * change.
     */
    private var maskBitmap: Bitmap? = null
    /**
     * Area of the view the bitmap actually occupies after aspect fitting; stencil placement is
     * expressed relative to it.
     */
    private val imageRect = RectF()
    private val maskCanvas = Canvas()

    // touch
    private lateinit var gestureObservable: Observable<Observable<TouchEvent>>
    /**
     * Holds the gesture subscription made on attach so that detach can release it.
     */
    private val disposables = CompositeDisposable()

    private fun trackTouchPositioning(
            gestureObservable: Observable<TouchEvent>,
            initialPositioning: CBPositioning
    ): Observable<CBPositioning> {
        // scan emits initialPositioning first and then one accumulated positioning per event pair,
        // so each gesture builds on where the stencil was when it began.
        return gestureObservable
                .pairwise()
                // only pairs of events with at most two pointers each
                .c0 { it.first.pointers.size <= 2 && it.second.pointers.size <= 2 }
                .map { events -> TouchTransformUtils.computeTransform(TouchPoint(), events.first, events.second) }
                .scan(initialPositioning) { previousPositioning, touchTransform ->
                    val pastOrigin = TouchPoint(
                            previousPositioning.point.x.toDouble(),
                            previousPositioning.point.y.toDouble()
                    )
                    val p0 = touchTransform.startEvent.pointers[0].point
                    val p1 = touchTransform.endEvent.pointers[0].point
                    // Pivot is the midpoint of the first pointer's start and end positions for
                    // this step.
                    val pivot = TouchPoint((p0.x + p1.x) / 2, (p0.y + p1.y) / 2)
                    val toFitTransform = TouchTransformUtils.computeTransform(pastOrigin, touchTransform.startEvent, touchTransform.endEvent)

                    // Translating by the pivot offset, applying the touch transform, then
                    // translating back makes the scale and rotation act about the pivot instead of
                    // the stencil center.
                    val relDistX = pastOrigin.x - pivot.x
                    val relDistY = pastOrigin.y - pivot.y
                    previousPositioning
                            .transform(CBTransform(CBPointF(-relDistX, -relDistY)))
                            .transform(TouchTransformUtils.toCBTransform(toFitTransform))
                            .transform(CBTransform(CBPointF(relDistX, relDistY)))
                }
    }

    private fun observeGestures() {
        // share lets every subscriber reuse one touch source on the view.
        gestureObservable = CBTouch.gesturesFromView(this).share()
        gestureObservable
                // each gesture moves the stencil starting from the current positioning
                .g0 { gs -> positioning?.let { trackTouchPositioning(gs, it) } ?: Observable.empty() }
                .i1 {
                    // Storing each result means the next gesture starts from this value, and
                    // invalidate redraws the hole at once.
                    positioning = it
                    invalidate()
                }
                .addTo(disposables)
    }

    // positioning
    private fun applyPositioning(positioning: CBPositioning, matrix: Matrix) {
        // Scale, then rotation, then translation: because the path is centered on the origin,
        // scale and rotation act about the stencil's own center before it moves to point.
        matrix.postScale(positioning.scale, positioning.scale)
        matrix.postRotate(positioning.rotateInDegree)
        matrix.postTranslate(positioning.point.x, positioning.point.y)
    }

    /**
     * With the path one unit wide and H = height/width, the shift by (-0.5, -H/2) centers it on
     * the origin; scaling by the image width makes a scale of 1 span the full image width.
     */
    private fun normalizeMatrix(matrix: Matrix) {
        // move to the origin
        matrix.postTranslate(-0.5f, -(stencilBounds.height() / stencilBounds.width()) / 2.0f.toFloat())
        // scale based on the image rect width
        matrix.postScale(imageRect.width(), imageRect.width())
    }

    /**
     * Draws nothing until both a positioning and a mask bitmap exist.
     */
    private fun drawMaskedStencil(canvas: Canvas, path: Path) {
        val positioning = positioning ?: return
        val maskBitmap = maskBitmap ?: return

        maskCanvas.save()
        maskCanvas.clipRect(imageRect)
        // SRC replaces every pixel inside imageRect, including the previous frame's transparent
        // hole, with the mask color.
        maskCanvas.drawColor(fillColor, PorterDuff.Mode.SRC)

        // Copying keeps clipPath in unit space so each frame transforms it afresh.
        val newPath = Path(path)
        val matrix = Matrix()
        // transform
        normalizeMatrix(matrix)
        applyPositioning(positioning, matrix)
        newPath.transform(matrix)

        // path which will be used to mask bitmap
        maskCanvas.clipPath(newPath)
        // CLEAR inside the stencil clip makes those pixels transparent; restore then drops both
        // clips before the next frame.
        maskCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR)
        maskCanvas.restore()

        canvas.drawBitmap(maskBitmap, 0f, 0f, null)
    }

    // image rect
    private fun computeImageRect(bitmap: Bitmap) {
        // Example: a 400x400 bitmap in a 1000x500 view has ratio 1, below the view's 2, so the
        // else branch gives finalWidth 500, spaceWidth 250 and imageRect (250, 0, 750, 500).
        val bitmapRatio = bitmap.width.toFloat() / bitmap.height.toFloat()

        if (bitmapRatio > width.toFloat() / height.toFloat()) {
            // relatively wider than the view: fill the view width, center vertically
            val finalHeight = width * (1 / bitmapRatio)
            val spaceHeight = (height - finalHeight) / 2f
            imageRect.set(0.toFloat(), spaceHeight, width.toFloat(), finalHeight + spaceHeight)
        } else {
            // relatively taller than the view or same ratio: fill the view height, center horizontally
            val finalWidth = height * bitmapRatio
            val spaceWidth = (width - finalWidth) / 2f
            imageRect.set(spaceWidth, 0f, spaceWidth + finalWidth, height.toFloat())
        }
    }

    private fun buildStencilPath(stencil: CBStencil) {
        val path = SvgPathParser.parsePath(stencil.svgPath)
        // stencilBounds keeps the SVG's original size; later code uses only its height/width
        // ratio.
        path.computeBounds(stencilBounds, true)

        // align to (0f, 0f)
        val matrix = Matrix()
        // Example: bounds left 10, top 20, width 200 give a shift of (-10, -20) and f = 0.005, so
        // the path becomes exactly one unit wide.
        matrix.postTranslate(-stencilBounds.left, -stencilBounds.top)
        // scale to 1f
        val f = 1 / stencilBounds.width()
        matrix.postScale(f, f)
        path.transform(matrix)

        clipPath = path
    }

    private fun computePositioning(stencil: CBStencil) {
        // Needs computeImageRect to have run with a non-empty result; otherwise require throws
        // IllegalArgumentException.
        require(imageRect.width() > 0)

        val newPositioning = if (stencil.isNotMoved) {
            val l = imageRect.left
            val t = imageRect.top

            val w = imageRect.width()
            val r = stencilBounds.height() / stencilBounds.width()
            val h = w * r
            val ih = imageRect.height()

            // Default size is 75% of the image width, reduced when the stencil would be too tall.
            // Example: a square stencil in an 800x400 rect gives h = 800 > 400, so scale = 0.75 *
            // (1 / 2) = 0.375 and the stencil is 300 px, 75% of the image height.
            val scale = if (h > ih) {
                0.75f * ((stencilBounds.width() / stencilBounds.height()) / (imageRect.width() / imageRect.height()))
            } else {
                0.75f
            }

            val x = imageRect.width() / 2.0 + l
            val y = imageRect.height() / 2.0 + t

            CBPositioning(CBPointF(x, y), scale = scale)
        } else {
            val l = imageRect.left
            val t = imageRect.top

            // A moved stencil stores its center as fractions of imageRect, so it keeps its
            // relative place when the view size changes.
            val x = imageRect.width() * stencil.centerX + l
            val y = imageRect.height() * stencil.centerY + t
            val angle = stencil.angle
            val scale = stencil.widthScale

            CBPositioning(CBPointF(x, y), angle, scale)
        }

        positioning = newPositioning
    }

    fun getCurrentStencil(): CBStencil {
        val template = stencil
        val positioning = positioning
        // Throws IllegalStateException until setSvgPath has stored a stencil and its pre-draw pass
        // has set a positioning.
        check(template != null && positioning != null)

        val centerX = (positioning.point.x - imageRect.left) / imageRect.width()
        val centerY = (positioning.point.y - imageRect.top) / imageRect.height()
        // heightScale is the drawn height as a fraction of the image height. Example: scale 0.5,
        // an 800x400 rect and a square stencil give 1.0, since the stencil is drawn 400 px tall.
        val scale = positioning.scale * (imageRect.width() / imageRect.height())
        val heightScale = scale * (stencilBounds.height() / stencilBounds.width())

        return template.copy(
                centerX = centerX,
                centerY = centerY,
                widthScale = positioning.scale,
                heightScale = heightScale,
                angle = positioning.rotateInRadians
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribes on every attach, matching the release in onDetachedFromWindow.
        observeGestures()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // release the gesture subscriptions
        disposables.t()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The mask layer is drawn after the image, so it covers everything except the stencil
        // hole.
        drawMaskedStencil(canvas, clipPath)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // A bitmap cannot be created with a zero dimension, so the previous mask is kept.
        if (w == 0 || h == 0) return
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444)
        maskCanvas.setBitmap(maskBitmap)

        viewTreeObserver.let { vto ->
            vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Requires the drawable to be a BitmapDrawable; any other type makes this cast
                    // throw ClassCastException.
                    computeImageRect((drawable as BitmapDrawable).bitmap)
                    invalidate()

                    // The observer captured earlier may no longer be alive, so the view's current
                    // observer is used to remove this one-time listener.
                    if (vto.isAlive) {
                        vto.removeOnPreDrawListener(this)
                    } else {
                        this@ShapeCutoutImageView.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    return true
                }
            })
        }
    }

    /**
     * Work is deferred to the next pre-draw pass so the view size and drawable are available. The
     * order matters: imageRect first, then the path, which sets stencilBounds, then the
     * positioning, which needs both.
     */
    fun setSvgPath(stencil: CBStencil) {
        this@ShapeCutoutImageView.stencil = stencil

        viewTreeObserver.let { vto ->
            vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    computeImageRect(
                            (drawable as BitmapDrawable).bitmap
                    )
                    buildStencilPath(
                            stencil
                    )
                    computePositioning(
                            stencil
                    )
                    invalidate()

                    if (vto.isAlive) {
                        vto.removeOnPreDrawListener(this)
                    } else {
                        this@ShapeCutoutImageView.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    return true
                }
            })
        }
    }

    private companion object
}
