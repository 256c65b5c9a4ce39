/*
 * Lets the user paint a mask by touch and shows it tinted with the highlight color. Each
 * BrushStroke is rendered into a MaskBitmap through a Canvas bound to that bitmap: ADD strokes
 * clear pixels, and SUBTRACT strokes paint them back opaque. A gesture builds currentStroke, which
 * onDraw paints into the mask on each frame. On release the stroke is committed, both listeners
 * are called and the stroke is dropped. setStrokes rebuilds the mask from a list and waits for
 * onSizeChanged while the view has no size.
 */
package com.garviria.renrenex.photoeffect.view.toolwindow

import photoeffect.R
import brush.BrushStroke
import brush.BrushType
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.garviria.util.android.ext.dp
import masking.MaskBitmap

class MaskBrushOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    var showStokeWidthIndicator = false
        set(value) {
            field = value
            postInvalidate()
        }

    private var mask: MaskBitmap? = null
    private var currentStroke: BrushStroke? = null
    /**
     * Bound to the current mask bitmap by createMask, so drawStroke writes into the mask and not
     * onto the screen.
     */
    private val canvas = Canvas()
    private var brushType = BrushType.ADD
    private var brushWidth = dp(10)
    private val highlightColor = ContextCompat.getColor(context, R.color.highlight)
    private val fillPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.fill)
        style = Paint.Style.FILL
    }
    private val strokePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.stroke)
        style = Paint.Style.STROKE
        strokeWidth = dp(3)
    }
    /**
     * CLEAR erases the mask pixels under the path to transparent, whatever the paint color.
     */
    private val addPaint = createPaint(Color.TRANSPARENT, PorterDuffXfermode(PorterDuff.Mode.CLEAR))
    /**
     * DST_ATOP with opaque white turns transparent pixels under the path white and leaves opaque
     * pixels unchanged.
     */
    private val subtractPaint = createPaint(Color.WHITE, PorterDuffXfermode(PorterDuff.Mode.DST_ATOP))

    private var maskListener: ((MaskBitmap) -> Unit)? = null
    private var strokeListener: ((BrushStroke) -> Unit)? = null
    /**
     * Strokes received before the view had a size. Only the latest list is kept, and onSizeChanged
     * replays it.
     */
    private var pendingStrokes: List<BrushStroke>? = null

    private fun resetMask() {
        currentStroke = null
        createMask(width, height)
    }

    private fun createPaint(color: Int, xfermode: PorterDuffXfermode): Paint {
        return Paint().apply {
            this.color = color
            this.xfermode = xfermode
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
            isDither = true
            strokeWidth = dp(35)
        }
    }

    private fun createMask(width: Int, height: Int) {
        width.takeIf { it > 0 } ?: return
        height.takeIf { it > 0 } ?: return
        val alphaBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val mask = MaskBitmap(alphaBm)
        canvas.setBitmap(mask.bitmap)
        // A new bitmap starts fully transparent, so DST_ATOP with white fills it opaque white,
        // which is the unpainted starting state.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_ATOP)
        this.mask = mask
    }

    private fun drawIndicator(canvas: Canvas) {
        val halfCanvasWidth = width / 2f
        val halfCanvasHeight = height / 2f
        canvas.drawCircle(halfCanvasWidth, halfCanvasHeight, brushWidth / 2f, fillPaint)
        // The outline radius is one pixel smaller than the fill radius. With brushWidth 30, the
        // fill radius is 15 and the outline radius is 14.
        canvas.drawCircle(halfCanvasWidth, halfCanvasHeight, (brushWidth / 2f) - 1, strokePaint)
    }

    private fun drawStroke(maskBrushStoke: BrushStroke) {
        val paint = when (maskBrushStoke.type) {
            BrushType.ADD -> addPaint
            BrushType.SUBTRACT -> subtractPaint
        }
        // The shared paint takes each stroke's own width, so strokes replayed by setStrokes keep
        // the width they were drawn with.
        paint.strokeWidth = maskBrushStoke.width
        canvas.save()
        canvas.drawPath(maskBrushStoke.path, paint)
        canvas.restore()
    }

    private fun notifyMaskChanged() {
        val mm = (mask ?: return)
        maskListener?.invoke(mm)
    }

    private fun notifyStrokeChanged() {
        val sto = (currentStroke ?: return)
        strokeListener?.invoke(sto)
    }

    /**
     * Starts from a blank mask and draws the strokes in list order, so a later stroke overrules an
     * earlier one where they overlap.
     */
    fun setStrokes(strokes: List<BrushStroke>) {
        if (width <= 0 || height <= 0) {
            pendingStrokes = strokes
            return
        }
        resetMask()
        strokes.forEach { drawStroke(it) }
        notifyMaskChanged()
        postInvalidate()
    }

    fun setMaskListener(listener: (MaskBitmap) -> Unit) {
        maskListener = listener
    }

    fun setStrokeListener(listener: (BrushStroke) -> Unit) {
        strokeListener = listener
    }

    fun clearMaskListener() {
        maskListener = null
    }

    fun clearStrokeListener() {
        strokeListener = null
    }

    fun setBrushType(type: BrushType) {
        brushType = type
    }

    fun setBrushWidth(width: Int) {
        val sc = dp(width)
        this.addPaint.strokeWidth = sc
        this.subtractPaint.strokeWidth = sc
        this.brushWidth = sc
        postInvalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearMaskListener()
    }

    override fun onDraw(canvas: Canvas) {
        val m = (mask ?: return)
        // The stroke in progress is painted into the mask before it is shown
        currentStroke?.let { drawStroke(it) }
        // The colored bitmap is rebuilt on every frame and drawn unscaled at the view origin,
        // since the mask has the view's size.
        canvas.drawBitmap(m.createColoredBitmap(highlightColor), 0f, 0f, null)
        if (showStokeWidthIndicator) {
            drawIndicator(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new size gives a blank mask. Pending strokes are then replayed onto it, and setStrokes
        // runs at once because width and height are now set.
        createMask(w, h)
        pendingStrokes?.let {
            pendingStrokes = null
            setStrokes(it)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Type and width are passed by value when the finger goes down, so changing them
                // mid-gesture only affects the next stroke.
                currentStroke = BrushStroke(brushType, brushWidth, Path()).also {
                    it.moveTo(event.x, event.y)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                currentStroke?.addPoint(event.x, event.y)
                postInvalidate()
            }

            MotionEvent.ACTION_UP -> {
                currentStroke?.let {
                    it.addPoint(event.x, event.y)
                    drawStroke(it)
                }
                postInvalidate()
                notifyMaskChanged()
                notifyStrokeChanged()
                // Cleared after the listeners run, so notifyStrokeChanged still sees the stroke
                // and later frames stop redrawing it.
                currentStroke = null
            }

            else -> return super.onTouchEvent(event)
        }
        // Returning true for ACTION_DOWN keeps the move and up events of the gesture coming to
        // this view.
        return true
    }

    companion object
}
