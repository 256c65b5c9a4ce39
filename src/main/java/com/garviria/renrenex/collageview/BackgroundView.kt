/*
 * Draws a collage background that is either a solid color or a loaded image, and the image is
 * either placed through a matrix or tiled through a repeating shader. After bind(), the
 * presenter's background, the resourcer from setResourcer and the image-scale stream are combined.
 * A color is applied at once; otherwise the image is loaded, effects are applied, and its pixel
 * size is pushed into collageSizeRelay. That size, the presenter's style and the collage size
 * drive updateMatrix, which sets the matrix and bounds and emits redrawSubject. visibleSubject
 * carries the "empty" state that draw() checks.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import app.filter.EffectRenderer
import com.garviria.common.CBPointF
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.renrenex.collageview.utils.ImageRenderer
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.util.PointConverter
import com.garviria.renrenex.editor.widget.CollageBackgroundPresenter
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.BackgroundTransformation
import com.garviria.renrenex.model.collage.NormalizedPoint
import com.garviria.renrenex.util.toBitmap
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.TripleCombiner
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.subscribeIoObserveMainObservable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxrelay2.BehaviorRelay
import ui.color.ArgbColor

class BackgroundView(
    val context: Context,
    private val widget: CollageBackgroundPresenter,
    private val imageResourceScaleObservable: Observable<Float> = Observable.just(1f),
    private val renderMode: RenderMode
) {
    private var resourcer: ResourcerManager? = null
    private var shader: BitmapShader? = null
    /**
     * Gates updateMatrix until a bitmap has arrived; every new load resets it through
     * clearBackground.
     */
    private var isLoaded: Boolean = false
    /**
     * Set from bg.isTile on each background emission; it selects shader tiling over drawBitmap,
     * skips cover-fit scaling and is passed to PointConverter.
     */
    private var isRepeating: Boolean = false
    private var bitmap: Bitmap? = null
    private var backgroundColor: ArgbColor? = null
    /**
     * True means nothing to draw: isEmpty returns it. It starts true, turns false once a color or
     * matrix is applied, and is set true again on clear and release.
     */
    private val visibleSubject = BehaviorSubject.createDefault(true)

    val redrawSubject = PublishSubject.create<Unit>()

    private val sizeSubject = PublishSubject.create<CBSizeF>()
    val sizeObservable = sizeSubject.hide()

    /**
     * Divided by the loaded bitmap's density to get scale, e.g. a 480 dpi screen and a 160 dpi
     * bitmap give 3.
     */
    private val densityDpi = context.resources.displayMetrics.densityDpi

    private val resourcerRelay = BehaviorRelay.create<ResourcerManager>()

    private val matrix = Matrix()
    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
    }
    private var bounds = Rect()

    // size of the loaded background bitmap
    private val collageSizeRelay = BehaviorRelay.create<CBSize>()

    /*
      Be triggered after we have transformation and completed any re-calculation.
     */
    val transformationSubject: PublishSubject<BackgroundTransformation> = PublishSubject.create()

    /**
     * Density ratio from the last loaded bitmap; stays 1 until one loads.
     */
    private var scale: Float = 1f

    /**
     * Cleared before each load so an earlier pending load cannot deliver; subscriptions holds the
     * widget-level streams.
     */
    private val imageDisposables = CompositeDisposable()
    private val subscriptions = CompositeDisposable()

    /**
     * The color path leaves visibleSubject false so draw() reaches drawColor.
     */
    private fun applyColorBackground(background: Background) {
        backgroundColor = background.color
        visibleSubject.onNext(false)
        redrawSubject.onNext(Unit)
    }

    private fun clearBackground() {
        backgroundColor = null
        isLoaded = false
        visibleSubject.onNext(true)
        imageDisposables.clear()
    }

    /*
       Updating the drawing scale & translate values are a two-way data binding,
       if we update it, we need to also update the corresponding value in the widget.
     */
    private fun applyDrawingScale(
        drawingScale: Float,
        imgSize: CBSize,
        collageSize: CBSize,
    ) {
        val translatePointF = CBPointF(0f, 0f)
        // Converts a zero translate for the scaled image into a normalized center point, writes it
        // into the current style value and emits that value; nothing happens while the style
        // subject has no value.
        val normalizedTranslatePoint = PointConverter.toTranslate(
            translatePointF,
            imgSize.width * drawingScale,
            imgSize.height * drawingScale,
            collageSize.width,
            collageSize.height,
            isRepeating,
        )

        widget.backgroundStyleSubject.value?.apply {
            pointAtCollageCenter = normalizedTranslatePoint
            transformationSubject.onNext(this)
        }
    }

    private fun subscribeToWidget(widget: CollageBackgroundPresenter) {
        // Equal consecutive scales are dropped here, and identical triples after combining, so a
        // repeat does not reload. combineLatest waits until all three have emitted, so nothing
        // loads before a non-null resourcer is set.
        imageResourceScaleObservable.distinctUntilChanged()
            .let {
                TripleCombiner.combineLatest(
                    widget.backgroundSubject,
                    resourcerRelay,
                    it
                )
            }
            .distinctUntilChanged()
            .subscribe { (bg, resourcer, scale) ->
                isRepeating = bg.isTile
                // A background that has a color renders as the color even if it also has a URL.
                if (bg.color != null) {
                    applyColorBackground(bg)
                } else {
                    loadBackground(bg, resourcer, scale)
                }
            }
            .addTo(subscriptions)

        // updateMatrix is the combiner and returns Unit; subscribing only drives it. It first
        // fires after a bitmap has loaded and sent its size.
        Observables.combineLatest(
            widget.backgroundStyleSubject,
            collageSizeRelay,
            widget.collageSizeSignal,
            ::updateMatrix
        )
            .subscribe()
            .addTo(subscriptions)
    }

    private fun updateMatrix(
        transformation: BackgroundTransformation,
        imgSize: CBSize,
        collageSize: CBSize
    ) {
        // Style or size changes before a load completes are dropped; the later collageSizeRelay
        // emission re-runs this.
        if (!isLoaded) return
        bounds.set(0, 0, collageSize.width, collageSize.height)

        val offsetScale = transformation.scale
        val point = transformation.pointAtCollageCenter
        var fitScale = if (!isRepeating) computeFitScale(imgSize, collageSize) else 1f
        // With no center point set, a default one is computed and published instead of drawing,
        // and the matrix is left unchanged.
        if (point == NormalizedPoint.UNSET) {
            applyDrawingScale(
                collageSize = collageSize,
                drawingScale = scale * fitScale * transformation.scale,
                imgSize = imgSize,
            )
            return
        }

        val progressScale = scale * fitScale
        val imageHeight = imgSize.height * progressScale
        val imageWidth = imgSize.width * progressScale
        // Emits the image size at density and fit scale, before the user's offsetScale.
        sizeSubject.onNext(CBSizeF(imageWidth, imageHeight))

        val translate = PointConverter.toPointF(
            point,
            imageWidth * offsetScale,
            imageHeight * offsetScale,
            collageSize.width,
            collageSize.height,
            isRepeating,
        )

        // Order is density and fit scale, then user scale, then translate; post operations keep
        // the translate in collage pixels. E.g. progressScale 0.5 with offsetScale 2 gives a net
        // scale of 1.
        matrix.setScale(progressScale, progressScale)
        matrix.postScale(offsetScale, offsetScale)
        matrix.postTranslate(translate.x, translate.y)
        visibleSubject.onNext(false)
        redrawSubject.onNext(Unit)
    }

    private fun updateShader(bitmap: Bitmap) {
        // Only tiles use a shader; other images are drawn with drawBitmap and the matrix.
        shader = if (isRepeating) {
            BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        } else {
            null
        }
    }

    /**
     * Cover fit by cross-multiplying aspect ratios. E.g. a 400x200 image in a 100x100 collage:
     * 40000 > 20000, so the scale is 100/200 = 0.5, giving 200x100, which fills the height and
     * overflows the width.
     */
    private fun computeFitScale(imgSize: CBSize, collageSize: CBSize): Float {
        return if (imgSize.width * collageSize.height > collageSize.width * imgSize.height) {
            collageSize.height.toFloat() / imgSize.height
        } else {
            collageSize.width.toFloat() / imgSize.width
        }
    }

    private fun loadBackground(bg: Background, resourcer: ResourcerManager, scale: Float) {
        clearBackground()
        val imgSize = bg.size
        // Tiles request their exact size (truncated to Int) or an unset size; other images request
        // MEDIUM multiplied by the stream's scale.
        val displaySize = when {
            bg.isTile -> when {
                imgSize != null -> DisplaySize(
                    width = imgSize.width.toInt(),
                    height = imgSize.height.toInt(),
                    isExactSize = true
                )
                else -> DisplaySize.UnsetDisplaySize
            }
            else -> DisplaySize.MEDIUM.scale(scale)
        }

        // Load errors become DataHolder.unit and are filtered out, so a failed load leaves the
        // background empty without an error.
        ImageRenderer.run { resourcer.loadImage(bg.url, displaySize, renderMode) }
            .onErrorReturnItem(DataHolder.unit)
            .filter { cbImage -> cbImage != DataHolder.unit }
            .mapNotNull { cbImage ->
                val image = cbImage.toBitmap() ?: return@mapNotNull null
                val result = EffectRenderer.applyEffects(context, image, bg.effects)
                bitmap = result
                result
            }
            .subscribeIoObserveMainObservable()
            .subscribe { bitmap ->
                val size = CBSize(bitmap.width, bitmap.height)
                // The density ratio must be set before the size is accepted below, because that
                // emission runs updateMatrix with it.
                this.scale = densityDpi.toFloat() / bitmap.density
                updateShader(bitmap)
                logDebugWithTag("background loaded", TAG)
                // Set before accept so the updateMatrix call that accept triggers does not return
                // early.
                isLoaded = true
                collageSizeRelay.accept(size)
            }
            .addTo(imageDisposables)
    }

    fun setResourcer(value: ResourcerManager?) {
        // A null resourcer is ignored; the relay replays the latest one to the combiner.
        if (value != null) {
            resourcer = value
            resourcerRelay.accept(value)
        }
    }

    /**
     * Each call adds another set of widget subscriptions.
     */
    fun bind() {
        subscribeToWidget(widget)
    }

    /**
     * clear keeps both composites usable for a later bind, and emitting true makes draw() return
     * early.
     */
    fun release() {
        imageDisposables.clear()
        subscriptions.clear()
        bitmap?.recycle()
        visibleSubject.onNext(true)
    }

    /**
     * A color wins over any image; a tiled image fills bounds through the shader with the current
     * matrix.
     */
    fun draw(canvas: Canvas) {
        if (isEmpty()) return
        when (val c = backgroundColor) {
            null -> {
                if (isRepeating) {
                    backgroundPaint.shader = shader?.apply { setLocalMatrix(matrix) }
                    canvas.drawRect(bounds, backgroundPaint)
                } else {
                    bitmap?.let { canvas.drawBitmap(it, matrix, null) }
                }
            }

            else -> canvas.drawColor(c.value)
        }
    }

    /**
     * A missing value counts as empty.
     */
    fun isEmpty() = visibleSubject.value ?: true

    fun observeVisibility(): Observable<Boolean> = visibleSubject.hide()

    companion object {
        private const val TAG = "BackgroundView"
    }
}
