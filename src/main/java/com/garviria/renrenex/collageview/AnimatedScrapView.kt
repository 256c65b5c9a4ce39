/*
 * Draws a collage scrap either as a static bitmap or as an animated GIF or WebP drawable, always
 * under the scrap's current matrix; when an animated drawable is set, it takes priority over the
 * bitmap for drawing, byte size and bounds. GIF data is loaded asynchronously by loadGifImage,
 * delivered on the render scheduler to applyGifImage, and installed by setGifDecoder. Playback
 * follows the collage view's animated-image-playing flag: the set methods and updateAnimation
 * start or stop the drawable and attach or clear the invalidate callback to match. Detaching
 * recycles the bitmap and cancels any pending load.
 */
package com.garviria.renrenex.collageview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.garviria.common.CBSize
import com.garviria.renrenex.collageview.utils.ImageRenderer
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.editor.widget.AbstractScrapWidget
import com.garviria.renrenex.image.elrodor.ResourcerManager
import androidx.core.graphics.withSave
import com.garviria.util.debug.recordException
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

internal abstract class AnimatedScrapView<WIDGET : AbstractScrapWidget>(
        widget: WIDGET,
        parent: CollageView?,
        renderScheduler: Scheduler,
        private val resourcerManager: ResourcerManager
) : CollageScrapRenderer<WIDGET>(widget, parent, renderScheduler) {

    companion object {
        /**
         * Clears no flags and adds anti-aliasing and bitmap filtering; it is assigned to the
         * canvas outside withSave, so it stays on that canvas after this view draws.
         */
        private val DRAW_FILTER = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    }

    var bitmap: Bitmap? = null
        protected set
    /**
     * Reference size of the static content; updateBounds divides the view width by its width to
     * scale the bitmap.
     */
    protected var contentSize: CBSize? = null
    /**
     * The pending load; it is disposed before a new load starts and on detach, so a result that
     * arrives late is not applied.
     */
    private var subscription: Disposable? = null

    protected var animatedDrawable: AnimatedDrawableWrapper? = null
        private set

    private val bitmapPaint = Paint()
    /**
     * Half-transparent paint (alpha 128 of 255), used for highlighted or outlined bitmaps.
     */
    private val alphaPaint = Paint()

    /**
     * Refreshed from the collage view scale in updateMatrices and handed to drawOverlay.
     */
    private var overlayScale: Float = 0.toFloat()
    /**
     * Created only when initStrokePaint first touches it.
     */
    private val strokePaint: Paint by lazy { Paint() }

    val isAnimated: Boolean
        get() = animatedDrawable?.isAnimated() ?: false

    // Size in bytes of the content currently held by this view.
    override val order: Int
        get() = if (animatedDrawable != null) animatedDrawable!!.byteCount().toInt() else if (bitmap != null) bitmap!!.byteCount else 0

    /**
     * Slot number taken from the scrap's frame.
     */
    override val index: Int
        get() = scrapWidget.scrap.frameSlotNumber

    /**
     * Bounds start empty until updateBounds fills them, and the view stays marked as loading until
     * content is applied.
     */
    init {
        bounds = Rect()
        alphaPaint.alpha = 128

        if (isSelected) {
            initStrokePaint()
        }
        setLoading(true)
    }

    override fun onInitialize() {
        animatedDrawable?.release()
    }

    override val hasIndex: Boolean
        get() = scrapWidget.hasScrapIndex()

    /**
     * Recycling nulls the bitmap, so later draws and the byte count skip it.
     */
    override fun onDetached() {
        super.onDetached()
        recycleBitmap()
        subscription?.dispose()
    }

    /**
     * Draws only after rendering and only when there is an animated drawable or a bitmap that is
     * not recycled; the overlay is skipped while drawing is in progress.
     */
    override fun drawAbove(canvas: Canvas) {
        if (!rendered) return
        val bitmap = this.bitmap
        if (!(bitmap == null || bitmap.isRecycled) || animatedDrawable != null) {
            drawScrapContent(canvas)
            if (isSelected && !isDrawing) {
                drawOverlay(canvas, overlayScale)
            }
        }
    }

    private fun drawScrapContent(canvas: Canvas) {
        canvas.drawFilter = DRAW_FILTER
        // The matrix is concatenated inside withSave, so it is undone afterwards; bounds are
        // centred on the origin, and the matrix places them.
        canvas.withSave {
            concat(currentMatrix)
            if (animatedDrawable != null) {
                animatedDrawable!!.draw(this)
            } else {
                val bitmap = bitmap
                if (bitmap != null) {
                    when {
                        // && binds tighter than ||, so a highlighted scrap without an index, or an
                        // outlined scrap with an index, is drawn at half alpha.
                        isHighlighted && !hasIndex || showOutline && hasIndex ->
                            canvas.drawBitmap(bitmap, null, bounds, alphaPaint)
                        else ->
                            canvas.drawBitmap(bitmap, null, bounds, bitmapPaint)
                    }
                }
            }
        }
    }

    private fun drawOverlay(canvas: Canvas, scale: Float) {}

    override fun updateMatrices() {
        super.updateMatrices()
        overlayScale = collageView?.viewScale?.value ?: 1f
    }

    private fun initStrokePaint() {
        strokePaint.apply {
            style = Paint.Style.STROKE
            color = Color.RED
            textSize = 36f
            strokeWidth = 3f
        }
    }

    /**
     * True only when a collage view exists and is playing animated images; this gates every start
     * and stop below.
     */
    private val isCollageVisible: Boolean
        get() {
            val collageView = collageView
            return collageView != null && collageView.isAnimatedImagePlaying
        }

    private fun recycleBitmap() {
        if (bitmap != null) {
            bitmap!!.recycle()
            bitmap = null
        }
    }

    /**
     * The default Rect is the same instance as bounds, so the decoder receives the values
     * updateBounds has just written. The old drawable's callback is cleared so it stops
     * invalidating this view. This method only attaches the callback when visible; it does not
     * call start itself.
     */
    protected fun setGifDecoder(decoder: CallbackGifDrawable, drawableBound: Rect = bounds) {

        if (!isCollageVisible) {
            decoder.stop()
            invalidate()
        }
        animatedDrawable?.release()
        animatedDrawable?.setCallback(null)
        animatedDrawable = AnimatedDrawableWrapper(decoder)
        updateBounds()
        decoder.bounds = drawableBound
        updateMatrices()
        if (isCollageVisible) {
            animatedDrawable?.setCallback { invalidate() }
        }
    }

    protected fun applyGifImage(gifImage: ByteHolder) {
        // Does nothing unless the view reports it is loaded, and any decoding error is recorded
        // rather than rethrown.
        if (isLoaded) {
            try {
                val decoder: CallbackGifDrawable = CallbackGifDrawable(gifImage.data.clone())
                val actualSize = 100f

                val scale = scrapWidget.scrap.positioning.scale

                // The edge length shrinks as the scrap scale grows: scale 2 gives 100/2/2 = 25, so
                // Rect(-25,-25,25,25); scale 0.5 gives ±100.
                val shiftBound = (actualSize / 2 / scale).toInt()
                val negativeShiftBound = -shiftBound
                val drawableBound = Rect(
                        negativeShiftBound,
                        negativeShiftBound,
                        shiftBound,
                        shiftBound
                )

                setGifDecoder(decoder, drawableBound)
            } catch (e: Throwable) {
                recordException(e)
            }

        }
    }

    /**
     * Follows the same order as setGifDecoder but uses the view bounds and starts playback when
     * visible.
     */
    protected fun setWebpDrawable(drawable: WebpDrawable) {
        if (!isCollageVisible) {
            drawable.stop()
            invalidate()
        }
        animatedDrawable?.release()
        animatedDrawable?.setCallback(null)
        animatedDrawable = AnimatedDrawableWrapper(drawable)
        updateBounds()
        drawable.bounds = bounds
        updateMatrices()
        if (isCollageVisible) {
            animatedDrawable?.start()
            animatedDrawable?.setCallback { invalidate() }
        }
    }

    protected fun loadGifImage() {
        setLoading(true)
        subscription?.dispose()
        // The result is observed on the render scheduler before it is applied.
        subscription = ImageRenderer.run { resourcerManager.loadLoadingScrap(scrapWidget.size) }
                .observeOn(renderScheduler)
                .subscribe({ this.applyGifImage(it) }, { recordException(it) })
    }

    /**
     * With no animated drawable left, drawing and bounds fall back to the bitmap.
     */
    protected fun stopAnimation() {
        animatedDrawable?.stop()
        animatedDrawable?.setCallback(null)
        animatedDrawable = null
    }

    /**
     * An animated drawable takes the full view size. Otherwise, for example, view width 200 and
     * content width 100 give density 2, so a 50x30 bitmap yields bounds (-50,-30,50,30). Nothing
     * changes if the content size or bitmap is missing.
     */
    protected open fun updateBounds() {
        val width: Float
        val height: Float
        if (animatedDrawable != null) {
            width = this.width
            height = this.height
        } else {
            val contentSize = contentSize
            val bitmap = bitmap
            if (contentSize == null || bitmap == null) return
            val density = this.width / contentSize.width
            width = bitmap.width * density
            height = bitmap.height * density
        }
        bounds.set((-width / 2).toInt(), (-height / 2).toInt(), (width / 2).toInt(), (height / 2).toInt())
    }

    /**
     * Compares the current playing state with isRunning, so repeated calls only act when the two
     * differ.
     */
    fun updateAnimation() {
        val animatedDrawable = animatedDrawable ?: return
        if (isCollageVisible && !animatedDrawable.isRunning) {
            animatedDrawable.setCallback { invalidate() }
            animatedDrawable.start()
        } else if (!isCollageVisible && animatedDrawable.isRunning) {
            animatedDrawable.setCallback(null)
            animatedDrawable.stop()
            invalidate()
        }
    }
}
