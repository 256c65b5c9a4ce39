/*
 * Turns a collage slot into an Android Drawable outline. The outline comes from the slot's SVG
 * path, scaled into the slot's bordered rectangle, or from a rounded rectangle when the slot has
 * no SVG path. The Path is built lazily in getPath and cached until one of the geometry setters
 * marks it dirty. Each rebuild is also pushed into a BehaviorSubject. Both setSlot and
 * setCollageSize must receive non-null values before any path exists. draw then clips to the path
 * or paints it with one of the paints from SlotPaintSet, depending on DrawMode.
 */
package com.garviria.renrenex.collageview.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.imagesize.ColorIds
import app.imagesize.DimenIds
import com.garviria.common.CBSize
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.renrenex.util.toRoundedPath
import com.garviria.util.android.ext.getBounds
import com.garviria.util.model.toRectF
import com.garviria.util.rxutil.Opt
import svg.SvgPathParser
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.min

class SlotDrawable(
    drawTemplatePlaceHolder: Boolean,
    private val paintSet: SlotPaintSet
) : Drawable() {

    /**
     * Cached outline. It stays null until updatePath runs with a slot and a collage size, and it
     * also stays null when the slot yields no rounded rect.
     */
    private var path: Path? = null
    private var fillDrawable: BitmapDrawable? = null
    private var slot: CollageSlot? = null
    private var collageSize: CBSize? = null
    private var inset = 0f
    private var cornerRadius = 0f
    private var showPlaceholder: Boolean = drawTemplatePlaceHolder
    /**
     * Set by setInset, setCollageSize, setCornerRadius and setSlot, and cleared only at the end of
     * updatePath. Mode, placeholder and fill changes do not touch geometry, so they leave it
     * alone.
     */
    private var dirty = true
    private val pathSubject = BehaviorSubject.createDefault<Opt<Path>>(Opt())
    private var mode: DrawMode = DrawMode.CLIPPING_MODE
    /**
     * Filled by computeBounds on every rebuild and left unchanged when the rebuilt path is null.
     */
    val pathBounds = RectF()

    /**
     * When the flag is dirty but slot or collageSize is null, no rebuild happens and the
     * previously built path is returned.
     */
    fun getPath(): Path? {
        if (dirty) {
            val sl = slot
            val sz = collageSize
            if (sl != null && sz != null) {
                updatePath(sl, sz)
            }
        }
        return path
    }

    /**
     * Reused by every parse, so parseSvgPath resets it before building a new transform.
     */
    private val matrix = Matrix()

    /**
     * An unparseable string becomes an empty Path. Example: path bounds 100x50 and slot 200x200
     * give scaleX 2 and scaleY 4. Fit mode uses 2, producing 200x100, and shifts the path down by
     * (200-100)/2 = 50 to centre it. Otherwise it stretches by 2 and 4 to fill the slot.
     */
    private fun parseSvgPath(svgString: String, isFitAspectRatio: Boolean, slotRect: RectF): Path {
        val dataPath = SvgPathParser.parse(svgString) ?: Path()

        val tempPathBound = this.bounds

        // The drawable's own bounds rect is reused to hold the parsed path's bounds
        dataPath.getBounds(tempPathBound)
        matrix.reset()

        // Moves the path's top-left corner to the origin, so that the scale and the final
        // translate are measured from the slot rectangle alone.
        matrix.postTranslate(-tempPathBound.left.toFloat(), -tempPathBound.top.toFloat())

        if (isFitAspectRatio) {
            val scaleX = slotRect.width() / tempPathBound.width()
            val scaleY = slotRect.height() / tempPathBound.height()

            val scale = min(scaleX, scaleY)
            matrix.postScale(scale, scale)

            val viewWidth = slotRect.width()
            val viewHeight = slotRect.height()
            val movementX = viewWidth - tempPathBound.width() * scale
            val movementY = viewHeight - tempPathBound.height() * scale

            matrix.postTranslate(slotRect.left + movementX / 2, slotRect.top + movementY / 2)
        } else {
            val scaleX = slotRect.width() / tempPathBound.width()
            val scaleY = slotRect.height() / tempPathBound.height()

            matrix.postScale(scaleX, scaleY)
            matrix.postTranslate(slotRect.left, slotRect.top)
        }

        dataPath.transform(matrix)

        return dataPath
    }

    /**
     * The inset shrinks the rectangle taken from the slot and collage size. The corner radius is
     * used only when there is no SVG path.
     */
    private fun updatePath(slot: CollageSlot, collageSize: CBSize) {
        val boundedRect = slot.toBorderedRect(collageSize.width, collageSize.height, inset)

        val path = slot.svgPath?.takeIf { it.isNotEmpty() }?.let {
            parseSvgPath(it, slot.isScaleToFit(), boundedRect.toRectF())
        } ?: boundedRect.toRounded(cornerRadius)?.toRoundedPath()

        this.path = path

        // Subscribers also receive an empty result when no path could be built.
        pathSubject.onNext(Opt(path))

        path?.let {
            it.computeBounds(pathBounds, true)
            // Only the size is kept here; the bounds always start at 0,0 and the float width and
            // height are truncated by toInt. This also overwrites the bounds rect that
            // parseSvgPath borrowed.
            setBounds(0, 0, pathBounds.width().toInt(), pathBounds.height().toInt())
        }

        dirty = false
    }

    fun setInset(inset: Float) {
        dirty = true
        this.inset = inset
    }

    /**
     * The placeholder fill is clipped inside save/restore, so that clip ends there. The
     * CLIPPING_MODE clip is not restored, so it stays on the canvas for whatever the caller draws
     * next.
     */
    override fun draw(canvas: Canvas) {
        val path = getPath() ?: return

        // The placeholder appears only when it is enabled and a fill drawable is set; it is drawn
        // beneath any mode paint.
        if (showPlaceholder) {
            fillDrawable?.let {
                canvas.save()
                canvas.clipPath(path)
                it.draw(canvas)
                canvas.restore()
            }
        }

        when (mode) {
            DrawMode.CLIPPING_MODE -> {
                canvas.clipPath(path)
            }
            DrawMode.SHOW_OVERLAPPED_HIGHLIGHT_MODE -> {
                canvas.drawPath(path, paintSet.selectedSlotFillPaint)
                canvas.drawPath(path, paintSet.selectedSlotStrokePaint)
            }
            DrawMode.NOT_OVERLAPPED_MODE -> {
                canvas.drawPath(path, paintSet.unselectedSlotFillPaint)
                canvas.drawPath(path, paintSet.unselectedSlotStrokePaint)
            }
            DrawMode.RESIZABLE_MODE -> {
                canvas.drawPath(path, paintSet.resizerStrokePaint)
            }
            DrawMode.RESIZABLE_AND_OVERLAPPED_HIGHLIGHT_MODE -> {
                canvas.drawPath(path, paintSet.selectedSlotFillPaint)
                canvas.drawPath(path, paintSet.selectedSlotStrokePaint)
                canvas.drawPath(path, paintSet.resizerStrokePaint)
            }
        }
    }

    fun setCollageSize(collageSize: CBSize?) {
        dirty = true
        this.collageSize = collageSize
    }

    /**
     * Alpha is ignored; the paints keep their own alpha.
     */
    override fun setAlpha(alpha: Int) {
    }

    /**
     * Color filters are ignored as well.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    fun setCornerRadius(cornerRadius: Float) {
        dirty = true
        this.cornerRadius = cornerRadius
    }

    fun setShowPlaceholder(showPlaceholder: Boolean) {
        this.showPlaceholder = showPlaceholder
    }

    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        // Always reports OPAQUE, even when the outline does not cover the bounds.
        return PixelFormat.OPAQUE
    }

    fun setMode(mode: DrawMode) {
        this.mode = mode
    }

    /**
     * The constructor is private, so instances come only from the companion factories.
     */
    class SlotPaintSet private constructor(
        val unselectedSlotFillPaint: Paint,
        val unselectedSlotStrokePaint: Paint,
        val selectedSlotFillPaint: Paint,
        val selectedSlotStrokePaint: Paint,
        val resizerStrokePaint: Paint
    ) {
        companion object {

            private fun createFillPaint(): Paint {
                return Paint().apply {
                    style = Paint.Style.FILL
                }
            }

            private fun createStrokePaint(): Paint {
                return Paint().apply {
                    style = Paint.Style.STROKE
                }
            }

            private fun createPaintSet(): SlotPaintSet {
                return SlotPaintSet(
                    unselectedSlotFillPaint = createFillPaint(),
                    unselectedSlotStrokePaint = createStrokePaint(),
                    selectedSlotFillPaint = createFillPaint(),
                    selectedSlotStrokePaint = createStrokePaint(),
                    resizerStrokePaint = createStrokePaint()
                )
            }

            fun createSelectedPaintSet(context: Context): SlotPaintSet {
                return createPaintSet().apply {
                    // Alpha 128 out of 255 makes the selected fill half transparent.
                    selectedSlotFillPaint.color = Color.argb(128, 74, 185, 227)

                    // Alpha 0 hides the selected stroke while it is still drawn.
                    selectedSlotStrokePaint.alpha = 0

                    // unselected paint
                    unselectedSlotFillPaint.alpha = 0
                    unselectedSlotStrokePaint.apply {
                        strokeWidth = context.resources.getDimension(DimenIds.dashedStrokeWidth)

                        val striped = context.resources.getDimension(DimenIds.dashLength)
                        // Each dash is followed by a gap half as long; for example, a length of 12
                        // gives 12 on and 6 off.
                        pathEffect = DashPathEffect(floatArrayOf(striped, striped / 2), 0f)
                        isDither = true
                        color = Color.argb(204, 128, 128, 128)
                    }

                    // resizer
                    resizerStrokePaint.apply {
                        strokeWidth = context.resources.getDimension(DimenIds.resizerStrokeWidth)
                        color = ContextCompat.getColor(context, ColorIds.resizerColor)
                    }
                }
            }

            // Selected and unselected slots share the same fill and stroke paints
            @JvmStatic
            fun createDefaultPaintSet(context: Context): SlotPaintSet {
                val fillPaint = createFillPaint().apply {
                    color = context.getColor(ColorIds.slotFillColor)
                }
                val strokePaint = createStrokePaint().apply {
                    strokeWidth = context.resources.getDimension(DimenIds.slotStrokeWidth)
                    color = Color.WHITE
                }
                return SlotPaintSet(
                    unselectedSlotFillPaint = fillPaint,
                    unselectedSlotStrokePaint = strokePaint,
                    selectedSlotFillPaint = fillPaint,
                    selectedSlotStrokePaint = strokePaint,
                    resizerStrokePaint = createStrokePaint().apply {
                        strokeWidth = context.resources.getDimension(DimenIds.resizerStrokeWidth)
                        color = ContextCompat.getColor(context, ColorIds.resizerColor)
                    }
                )
            }
        }
    }

    /**
     * Passing null still marks the drawable dirty, but no rebuild can happen, so getPath keeps
     * returning the old path.
     */
    fun setSlot(slot: CollageSlot?) {
        dirty = true
        this.slot = slot
    }

    fun setFillDrawable(fillDrawable: BitmapDrawable?) {
        this.fillDrawable = fillDrawable
    }

    /**
     * Only CLIPPING_MODE clips the canvas; every other mode draws.
     * RESIZABLE_AND_OVERLAPPED_HIGHLIGHT_MODE paints fill, stroke and resizer stroke in that
     * order, so the resizer line ends up on top.
     */
    enum class DrawMode {
        CLIPPING_MODE,
        SHOW_OVERLAPPED_HIGHLIGHT_MODE,
        NOT_OVERLAPPED_MODE,
        RESIZABLE_MODE,
        RESIZABLE_AND_OVERLAPPED_HIGHLIGHT_MODE
    }
}
