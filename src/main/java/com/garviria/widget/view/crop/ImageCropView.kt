/*
 * A custom View that draws a crop frame over an image area: it dims what lies outside the crop
 * rectangle, then draws corner markers, a rule-of-thirds grid and a border. Touch events go to a
 * lazily built GestureDetector2. Its event stream is forwarded to the attached CropController's
 * pointerEvents. The controller publishes the crop rectangle through cropRectRelay in image
 * coordinates; the view shifts it by the centring offsets into the crop fields and redraws. Setup
 * waits for layout through doOnPreDraw, and a crop config may be given before or after the
 * controller is attached.
 */
package com.garviria.widget.view.crop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.doOnPreDraw
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.floatDpToPx
import com.garviria.util.rxutil.AutoDisposable
import com.garviria.util.rxutil.addToAutoDisposable
import com.garviria.widget.view.crop.widget.CropController
import com.garviria.widget.view.crop.widget.CropRatio
import gesture.GestureDetector2
import app.gesture.GestureDetectorObservable
import app.gesture.GestureEvent
import app.gesture.ThreadVerifier
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlin.math.roundToInt

class ImageCropView : View {

    /**
     * Both subscriptions made in attachGestureHandler are registered with the value this holds at
     * the moment of attaching.
     */
    var autoDisposable: AutoDisposable? = null

    /**
     * Both constructors read the styled attributes, and neither is the one-argument form, so an
     * AttributeSet is always required.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs)
    }

    private var gestureHandler: CropController? = null
    /**
     * Kept so that a config set before any controller exists can still be applied once one is
     * attached.
     */
    private var cropConfig: CropRatio? = null
    /**
     * The four crop edges are in view pixels, already offset from image coordinates; all four
     * being zero is taken in onDraw to mean no rectangle has arrived yet.
     */
    private var cropLeft: Int = 0
    private var cropTop: Int = 0
    private var cropRight: Int = 0
    private var cropBottom: Int = 0
    private var overlayColor: Int = Color.parseColor("#CC333333")
    private var borderColor: Int = Color.parseColor("#80FFFFFF")
    /**
     * Stays null unless the overlay pixel attribute is given; onDraw uses it to choose between
     * dimming only the image area and dimming the whole view.
     */
    private var overlayPaint: Paint? = null
    private val cornerPaint = Paint()
    private val gridPaint = Paint()
    private val borderPaint = Paint()
    /**
     * Length in pixels of each arm of an L-shaped corner marker.
     */
    private var cornerLength: Int = 25.dpToPx()
    /**
     * Stroke width of the corner markers, also used in onDraw to push the markers outward by half
     * a stroke.
     */
    private var strokeWidth: Float = 5.dpToPx().toFloat()

    /**
     * Built on first use, either by the first touch or by the first attach, and shared by both
     * paths after that.
     */
    private val gestureDetectorLazy = lazy {
        GestureDetector2(
            Looper.getMainLooper(),
            ViewConfiguration.get(context),
            touchSlopSquare = 10f,
            doubleTapTouchSlopSquare = 10f,
            minPinchUpdateScale = -1f,
            multiTouchMovementThreshold = -1f
        )
    }

    private val gestureDetector: GestureDetector2
        get() = gestureDetectorLazy.value

    private fun readAttributes(context: Context, attributeSet: AttributeSet) {
        val attributes = context.obtainStyledAttributes(
            attributeSet, R.styleable.ImageCropView)
        overlayColor = attributes.getColor(R.styleable.ImageCropView_layoutOverlayColor, overlayColor)
        borderColor = attributes.getColor(R.styleable.ImageCropView_layoutBorderColor, borderColor)
        // -1 marks the attribute as absent, so no custom overlay paint is created.
        val pixel = attributes.getColor(R.styleable.ImageCropView_layoutOverlayPixel, -1)
        if (pixel != -1) {
            overlayPaint = Paint().apply {
                color = pixel
            }
        }
        // The values have already been copied into fields, so the typed array can be recycled
        // here.
        attributes.recycle()


        // The paints are set up after the attributes are read so that gridPaint takes the
        // borderColor from the layout.
        cornerPaint.apply {
            color = Color.WHITE
            strokeWidth = this@ImageCropView.strokeWidth
            style = Paint.Style.STROKE
        }
        gridPaint.apply {
            color = borderColor
            strokeWidth = 0.5f.floatDpToPx().toFloat()
        }
        borderPaint.apply {
            color = Color.WHITE
            strokeWidth = 2.dpToPx().toFloat()
        }
    }

    /**
     * Does nothing until both a controller and a config exist; because attach and both setters
     * call it, they can be called in either order.
     */
    private fun applyCropConfig() {
        val handler = gestureHandler ?: return
        val config = cropConfig ?: return
        handler.applyConfig(config)
    }

    /**
     * The handle radius is set through CropController itself rather than on this instance. Each
     * gesture event from the detector is pushed into the controller's pointerEvents.
     */
    @SuppressLint("CheckResult")
    fun attachGestureHandler(gestureHandler: CropController) {
        gestureHandler.start()
        CropController.setHandleRadius(22.dpToPx().toFloat())
        this.gestureHandler = gestureHandler
        applyCropConfig()

        getGestureEventStream()
            .subscribe {
                gestureHandler.pointerEvents.accept(it)
            }.addToAutoDisposable(autoDisposable)

        // Offsets need the measured width and height, so they are computed just before a draw.
        doOnPreDraw {
            val imageArea = gestureHandler.imageArea
            // Center the image area inside the view
            val offsetX = (width - imageArea.width) / 2
            // Integer division centres the image; for a 1080x1920 view and a 1080x608 image,
            // offsetX is 0 and offsetY is (1920 - 608) / 2 = 656.
            val offsetY = (height - imageArea.height) / 2
            gestureHandler.offsetX = offsetX
            gestureHandler.offsetY = offsetY

            // cropRect is in image coordinates, and the offsets shift it into view coordinates.
            // Emissions are observed on a background thread, so the fields are updated on the UI
            // thread through post before invalidating.
            gestureHandler.cropRectRelay
                .observeOn(Schedulers.single())
                .subscribe { cropRect ->
                    post {
                        cropRight = cropRect.right + offsetX
                        cropLeft = cropRect.left + offsetX
                        cropBottom = cropRect.bottom + offsetY
                        cropTop = cropRect.top + offsetY
                        invalidate()
                    }
                }.addToAutoDisposable(autoDisposable)
        }
    }

    /**
     * Divides the image-space crop rectangle by the image size, so the result is in 0..1 fractions
     * without view offsets; for example, left 270 on a 1080-wide image gives 0.25. Returns a zero
     * rectangle when there is no controller or the relay holds no value yet.
     */
    fun getNormalizedArea(): CBRectF {
        val gestureHandler = this.gestureHandler
        if (gestureHandler != null) {
            val imageSize = gestureHandler.imageArea
            val rect = gestureHandler.cropRectRelay.value ?: return CBRectF(0f, 0f, 0f, 0f)
            val normalizedWidth = imageSize.width
            val normalizedHeight = imageSize.height

            val l = rect.left.toFloat() / normalizedWidth
            val t = rect.top.toFloat() / normalizedHeight
            val r = rect.right.toFloat() / normalizedWidth
            val b = rect.bottom.toFloat() / normalizedHeight

            return CBRectF(l, t, r, b)
        }
        return CBRectF(0f, 0f, 0f, 0f)
    }

    fun setCropConfig(cropConfig: CropRatio) {
        this.cropConfig = cropConfig
        applyCropConfig()
    }

    /**
     * A non-null rect selects NormalizedCropRatio, and ratio is then ignored; otherwise
     * FixedCropRatio is built from ratio.
     */
    fun setCropMode(fixedRatio: Boolean, ratio: Float, rect: CBRectF?) {
        cropConfig = if (rect != null) {
            CropRatio.NormalizedCropRatio(fixedRatio, rect)
        } else {
            CropRatio.FixedCropRatio(fixedRatio, ratio)
        }
        cropConfig = cropConfig
        applyCropConfig()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Skips drawing until a crop rectangle has arrived, so the view is not dimmed before
        // setup.
        if (cropLeft == 0 && cropTop == 0 && cropRight == 0 && cropBottom == 0) return
        // save and restore limit the clip-out to the dimming step; the grid and border, which lie
        // inside or on the crop rectangle, would otherwise be clipped away.
        canvas.save()

        canvas.clipOutCropRect(Rect(cropLeft, cropTop, cropRight, cropBottom))
        // Dim the image area with the custom paint, or the whole view with the overlay color
        overlayPaint?.let { paint ->
            gestureHandler?.run {
                // With the custom paint, only the image area in view coordinates is dimmed;
                // otherwise drawColor fills everything outside the crop rectangle, including the
                // bars around the image.
                val bottom = offsetY + imageArea.height
                val right = offsetX + imageArea.width
                canvas.drawRect(
                    offsetX.toFloat(),
                    offsetY.toFloat(),
                    right.toFloat(),
                    bottom.toFloat(),
                    paint
                )
            }
        } ?: run {
            canvas.drawColor(overlayColor)
        }
        canvas.restore()

        // The corner path is centred on its stroke, so moving it out by half a stroke puts its
        // inner edge on the crop border instead of over the crop area.
        val strokeHalf = strokeWidth / 2
        val l = cropLeft - strokeHalf
        val r = cropRight + strokeHalf
        val t = cropTop - strokeHalf
        val b = cropBottom + strokeHalf

        // Corner markers
        canvas.drawPath(
            Path().apply {
                // Each path is an L: it starts cornerLength along one edge, runs to the corner and
                // goes cornerLength along the other edge.
                moveTo(l + cornerLength, t)
                lineTo(l, t)
                lineTo(l, t + cornerLength)
                fillType = Path.FillType.EVEN_ODD
            }, cornerPaint
        )
        canvas.drawPath(
            Path().apply {
                moveTo(r - cornerLength, t)
                lineTo(r, t)
                lineTo(r, t + cornerLength)
                fillType = Path.FillType.EVEN_ODD
            }, cornerPaint
        )
        // The bottom corners run their vertical arm upward, toward the top edge.
        canvas.drawPath(
            Path().apply {
                moveTo(r - cornerLength, b)
                lineTo(r, b)
                lineTo(r, b - cornerLength)
                fillType = Path.FillType.EVEN_ODD
            }, cornerPaint
        )
        canvas.drawPath(
            Path().apply {
                moveTo(l + cornerLength, b)
                lineTo(l, b)
                lineTo(l, b - cornerLength)
                fillType = Path.FillType.EVEN_ODD
            }, cornerPaint
        )

        // Rule-of-thirds grid
        val horizontalGridStart = cropTop + (cropBottom - cropTop) / 3
        // Multiplying by 2 before dividing by 3 keeps integer precision; for top 100 and bottom
        // 400 the lines fall at 200 and 300.
        val horizontalGridEnd = cropTop + (cropBottom - cropTop) * 2 / 3
        canvas.drawLine(
            cropLeft.toFloat(),
            horizontalGridStart.toFloat(),
            cropRight.toFloat(),
            horizontalGridStart.toFloat(),
            gridPaint
        )
        canvas.drawLine(
            cropLeft.toFloat(),
            horizontalGridEnd.toFloat(),
            cropRight.toFloat(),
            horizontalGridEnd.toFloat(),
            gridPaint
        )

        // Same thirds arithmetic across the width; for left 0 and right 1080 the lines fall at 360
        // and 720.
        val verticalGridStart = cropLeft + (cropRight - cropLeft) / 3
        val verticalGridEnd = cropLeft + (cropRight - cropLeft) * 2 / 3
        canvas.drawLine(
            verticalGridStart.toFloat(),
            cropTop.toFloat(),
            verticalGridStart.toFloat(),
            cropBottom.toFloat(),
            gridPaint
        )
        canvas.drawLine(
            verticalGridEnd.toFloat(),
            cropTop.toFloat(),
            verticalGridEnd.toFloat(),
            cropBottom.toFloat(),
            gridPaint
        )

        // The border is drawn last, exactly on the crop edges and without the half-stroke shift,
        // so it lies on top of the grid ends.
        canvas.drawLine(
            cropLeft.toFloat(),
            cropTop.toFloat(),
            cropRight.toFloat(),
            cropTop.toFloat(),
            borderPaint
        )
        canvas.drawLine(
            cropLeft.toFloat(),
            cropBottom.toFloat(),
            cropRight.toFloat(),
            cropBottom.toFloat(),
            borderPaint
        )
        canvas.drawLine(
            cropLeft.toFloat(),
            cropTop.toFloat(),
            cropLeft.toFloat(),
            cropBottom.toFloat(),
            borderPaint
        )
        canvas.drawLine(
            cropRight.toFloat(),
            cropTop.toFloat(),
            cropRight.toFloat(),
            cropBottom.toFloat(),
            borderPaint
        )
    }

    private fun getGestureEventStream(): Observable<GestureEvent> {
        val detector = GestureDetectorObservable(gestureDetector, ThreadVerifier())
        // Each emission of the wrapper is itself an Observable of events; flatMap merges them into
        // one stream.
        return detector.flatMap { it }
    }

    private fun Canvas.clipOutCropRect(rect: Rect) {
        // Canvas.clipOutRect exists only from API level 26.
        clipOutRect(rect)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch goes to the shared detector; its return value decides whether the rest of
        // the gesture is delivered to this view.
        return gestureDetector.onTouchEvent(event, null, null)
    }

    /**
     * Fits an image of the given aspect ratio inside the view. For a 1080x1920 view and ratio 1.5,
     * 0.5625 is not above 1.5, so the size is 1080x720; with ratio 0.5 the height branch gives
     * 960x1920.
     */
    fun setupWithImageRatio(aspectRatio: Float) {
        doOnPreDraw {
            val imageSize = if (width.toFloat() / height > aspectRatio) {
                val imageHeight = height
                val imageWidth = imageHeight * aspectRatio
                CBSize(imageWidth.roundToInt(), imageHeight)
            } else {
                val imageWidth = width
                val imageHeight = imageWidth / aspectRatio
                CBSize(imageWidth, imageHeight.roundToInt())
            }

            val controller = CropController(imageSize)
            attachGestureHandler(controller)
        }
    }

    /**
     * Uses the given size as is; attachGestureHandler then centres it with the computed offsets.
     */
    fun setupWithImageSize(imageSize: CBSize) {
        doOnPreDraw {
            val controller = CropController(imageSize)
            attachGestureHandler(controller)
        }
    }
}
