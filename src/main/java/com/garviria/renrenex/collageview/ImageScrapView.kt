/*
 * Shows one image scrap of a collage. It loads the image as a still bitmap, as GIF bytes or as a
 * WebP drawable, runs still bitmaps through effects and one shape step (stencil, clipping path,
 * mask or crop), and draws the result with a border outline, highlight tint and region-of-interest
 * crosses. The bind methods called from onAttached copy the widget's streams into BehaviorRelays.
 * subscribeProcessingSources combines those relays and rebuilds the shown bitmap and a normalized
 * clip path whenever an input changes. That path goes into pathSubject, which together with the
 * border style drives ScrapOutlineRenderer, whose rect stream sets borderRect and highlightRect.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF

import androidx.appcompat.content.res.AppCompatResources

import app.anchor.ClippingPathHelper

import ui.color.colorOf

import com.garviria.common.CBCrop
import com.garviria.common.CBRect
import com.garviria.common.CBSizeF
import com.garviria.common.CBStencil
import com.garviria.renrenex.collageview.utils.ImageRenderer
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.common.model.DrawableHolder
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.VisibilityState
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.model.collage.scrap.ImageModel
import com.garviria.renrenex.util.toCBSize
import com.garviria.util.PointListUtils
import com.garviria.util.ServiceLocator
import com.garviria.util.stencilToPath
import com.garviria.util.android.ext.clipToPath
import com.garviria.util.android.ext.cropToRect
import com.garviria.util.android.ext.maxBitmapSize
import androidx.core.graphics.withSave
import com.garviria.util.debug.logError
import com.garviria.util.model.toRectF
import com.garviria.util.debug.recordException
import io.reactivex.rxkotlin.withLatestFrom
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import jalvorio.JalvoRioEffectRepository
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.catchAndLogErrors
import com.garviria.util.rxutil.catchErrors
import com.garviria.util.rxutil.debounceRedraw

import com.jakewharton.rxrelay2.BehaviorRelay

import imagecontour.ContourDetector
import imagemask.ImageMask

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.rxkotlin.addTo

import kotlinx.coroutines.rx2.rxSingle

import maskloader.toImageMask

import app.filter.EffectRenderer

/**
 * Takes the native view scale stream for image loading and the render mode, which decides whether
 * GIFs load and whether the mask follows every type change or only the first. All Rx subscriptions
 * made here are added to the inherited disposables.
 */
internal class ImageScrapView(
    context: Context,
    widget: ImageScrapWidget,
    private val nativeViewScaleObservable: Observable<Float>,
    parent: CollageView?,
    renderScheduler: Scheduler,
    private val resourcerManager: ResourcerManager,
    private val resource: ImageScrapViewResource,
    private val renderMode: RenderMode
) : AnimatedScrapView<ImageScrapWidget>(widget, parent, renderScheduler, resourcerManager) {

    /**
     * Set from the widget state: true for any state other than NONE. Read by
     * HighlightDrawer.drawOutline.
     */
    private var isOutlined = false
    /**
     * Follows the widget's readyObservable. When true, HighlightDrawer.drawTint multiplies the
     * canvas by the highlight tint color.
     */
    private var isTinted = false
    /**
     * True only when setHighlightState receives 4. While true, drawSelectionFrame draws nothing.
     */
    private var isHighlightActive = false

    /**
     * Used for the highlight resources and as the context passed to EffectRenderer.
     */
    private val appContext = context.applicationContext

    /**
     * Gets the border style and the latest clip path through bindStyleAndPath, and the scrap
     * bounds through applyRendererScale. It is disposed in onDetached.
     */
    private var outlineRenderer = ScrapOutlineRenderer(resource.borderResource, context.resources.displayMetrics.density, resourcerManager)
    /**
     * Both rects are copied from outlineRenderer.rect. They are drawn after currentMatrix is
     * concatenated, so they are in the scrap's local coordinates.
     */
    private val borderRect = RectF()
    private val highlightRect = RectF()


    private val highlightDrawer = HighlightDrawer()

    /**
     * Holds the latest value of every input needed to build the shown bitmap and its clip path.
     * generateShowingBitmap and buildClipPath both read the same snapshot, so the bitmap and path
     * in one result come from the same inputs.
     */
    private data class StaticRenderingImageGenerationContext(
        val originalImage: BitmapHolder,
        val mask: ImageMask?,
        val contour: Path?,
        val stencil: CBStencil?,
        val clippingPathModel: ClippingPathModel,
        val crop: CBCrop?,
        val effects: List<ImageEffect>?,
        val border: BorderModel
    )

    /**
     * The relays replay their latest value, so combineLatest in subscribeProcessingSources emits
     * only after each of them has received at least one value.
     */
    private val imageSubject = BehaviorRelay.create<BitmapHolder>()
    private val maskOptSubject = BehaviorRelay.create<Opt<ImageMask>>()
    private val clipPathSubject = BehaviorRelay.create<Opt<Path>>()
    private val stencilSubject = BehaviorRelay.create<Opt<CBStencil>>()
    private val cropSubject = BehaviorRelay.create<Opt<CBCrop>>()
    private val clippingModelSubject = BehaviorRelay.create<ClippingPathModel>()
    /**
     * Starts as the unit square so the outline renderer has a path before the first processed
     * image arrives.
     */
    private val pathSubject = BehaviorRelay.createDefault(unitRectPath)

    /**
     * Only applyEffectsSuspend uses this, and only for PAPER_TEAR borders, so the lookup happens
     * on the first paper-tear render.
     */
    private val imageProcessor: JalvoRioEffectRepository by lazy {
        ServiceLocator.get(JalvoRioEffectRepository::class.java)
    }

    /**
     * Reused for every region in drawCenterCross, so drawing does not allocate a Rect per region.
     */
    private val scratchRect = Rect()

    companion object {
        // Shared fallback clip covering the whole unit square. buildClipPath returns it when no
        // shape applies or a shape lies outside the canvas.
        private val unitRectPath = Path().apply {
            addRect(0f, 0f, 1f, 1f, Path.Direction.CW)
        }
    }

    /**
     * Any emission of the widget state redraws the scrap, including repeated values.
     */
    private fun bindShapeChange(scrapWidget: ImageScrapWidget) {
        scrapWidget.state
            .asObservable()
            .subscribe { invalidate() }
            .addTo(disposables)
    }

    /**
     * distinctUntilChanged means isOutlined changes, with its extra invalidate, only when the
     * state moves to or from NONE.
     */
    private fun bindHighlightState(scrapWidget: ImageScrapWidget) {
        scrapWidget.state.asObservable().map { it != VisibilityState.NONE }
            .distinctUntilChanged()
            .subscribe {
                isOutlined = it
                invalidate()
            }.addTo(disposables)

        scrapWidget.readyObservable
            .distinctUntilChanged()
            .subscribe {
                isTinted = it
                invalidate()
            }.addTo(disposables)
    }

    /**
     * The clipping model is moved to renderScheduler before it reaches the relay. Stencil and crop
     * are relayed on whatever thread delivers them.
     */
    private fun bindClippingModel(widget: ImageScrapWidget) {
        widget.clippingPathSubjectValue
            .observeOn(renderScheduler)
            .subscribe { clippingModelSubject.accept(it) }
            .addTo(disposables)
    }

    private fun bindStencil(widget: ImageScrapWidget) {
        widget.stencilSubjectValue
            .subscribe { stencilSubject.accept(it) }
            .addTo(disposables)
    }

    /**
     * In Default mode every typeSubject emission reads the latest mask name again. In Export and
     * Preview only the first emission is used, so the mask loads once. withLatestFrom drops type
     * emissions that arrive before any mask name exists.
     */
    private fun bindMaskAndPath(widget: ImageScrapWidget) {
        val maskInputObservable = when (renderMode) {
            RenderMode.Default -> widget.typeSubject
            RenderMode.Export, RenderMode.Preview -> widget.typeSubject.take(1)
        }

        // switchMap cancels a mask load that is still pending when a newer name arrives. take(1)
        // keeps only the first loaded resource.
        maskInputObservable
            .withLatestFrom(widget.maskSubjectValue)
            { _, maskName -> maskName }
            .switchMap { maskName: String? ->
                if (maskName != null && maskName != "") {
                    resourcerManager.load(maskName, DisplaySize.LARGE)
                        .toObservable()
                        .map { Opt(it.toImageMask(ImageMask.Kind.UNKNOWN)) }
                        .take(1)
                } else {
                    // A null or empty name clears the mask. The contour stream below then yields
                    // an empty path.
                    Observable.just(Opt.empty())
                }
            }
            .observeOn(renderScheduler)
            .subscribe { maskOptSubject.accept(it) }
            .addTo(disposables)

        // Derive the clip path from the mask's detected contour
        maskOptSubject
            .switchMapSingle { maskOpt ->
                Single.fromCallable {
                    // Runs on the thread that delivers the mask, which is renderScheduler.
                    // switchMapSingle drops a detection that a newer mask has superseded.
                    val option = maskOpt.valueOrNull
                    val path = option?.let { mask ->
                        ContourDetector()
                            .detect(mask.bitmap)
                            ?.let { clipPathToBounds(it, mask.width, mask.height) }
                    }
                    // Empty when there is no mask, when no contour is detected, or when the
                    // contour lies entirely outside the mask bitmap.
                    Opt(path)
                }
            }
            .catchErrors()
            .subscribe { clipPathSubject.accept(it) }
            .addTo(disposables)
    }

    private fun bindCrop(widget: ImageScrapWidget) {
        widget.cropSubjectValue
            .subscribe { cropSubject.accept(it) }
            .addTo(disposables)
    }

    /**
     * updateStyle is called for its side effect only, each time either the border style or the
     * processed clip path changes. The subscribe has no consumer.
     */
    private fun bindStyleAndPath(scrapWidget: ImageScrapWidget) {
        Observable.combineLatest(scrapWidget.sceneSubjectValue.asObservable(), pathSubject) { style: BorderModel, path: Path ->
            outlineRenderer.updateStyle(path, style)
        }
            .observeOn(renderScheduler)
            .subscribe()
            .addTo(disposables)

        // Outline changes are debounced before redrawing, so several style or bounds updates can
        // share one invalidate.
        outlineRenderer.changes
            .debounceRedraw()
            .subscribe {
                invalidate()
            }.addTo(disposables)

        scrapWidget.sceneSubjectValue
            .asObservable()
            .subscribe {
                // Reports the border width back to the widget: the resource width when the border
                // is enabled, otherwise 0.
                scrapWidget.borderWidthSubjectValue.accept(
                    when {
                        it.isBorderEnabled -> resource.borderResource.borderWidth
                        else -> 0
                    }
                )
            }.addTo(disposables)
    }

    private fun subscribeRectUpdates() {
        outlineRenderer.rect
            .subscribe { rect ->
                highlightRect.set(rect)
                borderRect.set(rect)
            }
            .addTo(disposables)
    }

    /**
     * The base class recomputes the matrices and bounds first, then the new bounds are handed to
     * the outline renderer.
     */
    override fun updateMatrices() {
        super.updateMatrices()
        applyRendererScale()
    }

    private fun refreshIfReady() {
        // Lays out again when the widget asks for it, or once a bitmap and contentSize both exist.
        // generateShowingBitmap sets contentSize before the bitmap is delivered, so this normally
        // holds after processing.
        if (this.scrapWidget.isNeedsLayout || (bitmap != null && contentSize != null)) {
            updateBounds()
            updateMatrices()
            invalidate()
        }
    }

    private fun applyRendererScale() {
        outlineRenderer.setBounds(bounds)
    }

    /**
     * Inner class, so it reads the view's isTinted, isOutlined, isDrawing and currentMatrix. It
     * draws nothing while isDrawing is true.
     */
    private inner class HighlightDrawer {
        /**
         * Used both as the drawable's side length and as its offset. For example, inset 24 gives
         * bounds 0..24, and the translation by -12 centres the drawable on the local origin.
         */
        private val inset = appContext.resources.getDimensionPixelOffset(R.dimen.highlight_inset)
        private val drawable = AppCompatResources.getDrawable(appContext, R.drawable.highlight)!!
            .mutate()
            .apply { setBounds(0, 0, inset, inset) }
        private val color = appContext.getColor(R.color.highlight_tint)

        fun drawTint(canvas: Canvas) {
            if (isTinted && !isDrawing)
                canvas.drawColor(color, PorterDuff.Mode.MULTIPLY)
        }

        fun drawOutline(canvas: Canvas) {
            if (isOutlined && !isDrawing)
                canvas.withSave {
                    concat(currentMatrix)
                    translate(-inset / 2f, -inset / 2f)
                    drawable.draw(canvas)
                }
        }
    }

    private fun drawSelectionFrame(canvas: Canvas) {
        // No frame is drawn during an animation or while highlight state 4 is active.
        if (isAnimating || isHighlightActive) return
        canvas.withSave {
            canvas.concat(currentMatrix)
            outlineRenderer.draw(canvas)
        }
    }

    /**
     * Draws a box with a centre cross for each region of interest from the image analysis. It
     * returns early when there is no result, no regions or no analyzed size.
     */
    private fun drawCenterCross(canvas: Canvas) {
        val imageAnalysis = scrapWidget.getAnalysisResult() ?: return
        val rois = imageAnalysis.rois ?: return
        val analyzedSize = scrapWidget.getAnalysisResult()?.imageSize ?: return

        for (imageRoiMetadata in rois) {
            // Regions are in the coordinates of the analyzed image, so they are scaled by the
            // width ratio. For example, a widget width of 1000 and an analyzed width of 500 give a
            // scale of 2.
            val realToAnalyzedScale = scrapWidget.size.width / analyzedSize.width
            val region = imageRoiMetadata.region.scale(realToAnalyzedScale)
            computeRegionOfInterest(scratchRect, region, scrapWidget.size, scrapWidget.positioning.scale)
            canvas.withSave {
                concat(currentMatrix)
                val rect = scratchRect
                val paint = ScrapDefaults.strokePaint()
                drawRect(rect, paint)
                drawPoint(rect.exactCenterX(), rect.exactCenterY(), paint)
                // Each arm of the cross reaches 25 units to either side of the centre, in local
                // scrap units because currentMatrix is already applied.
                drawLine(
                    rect.centerX() - 25f,
                    rect.exactCenterY(),
                    rect.centerX() + 25f,
                    rect.exactCenterY(),
                    paint
                )
                drawLine(
                    rect.exactCenterX(),
                    rect.exactCenterY() - 25f,
                    rect.exactCenterX(),
                    rect.exactCenterY() + 25f,
                    paint
                )
            }
        }
    }

    /**
     * The eighth source, the widget's child scraps, is passed on as the effects list.
     * Destructuring an Opt yields its nullable value.
     */
    private fun subscribeProcessingSources() {
        Observable.combineLatest(
            imageSubject,
            maskOptSubject,
            clipPathSubject,
            stencilSubject,
            clippingModelSubject,
            cropSubject,
            scrapWidget.childScrapsSubjectValue,
            scrapWidget.sceneSubjectValue.asObservable()
        ) { originalImage: BitmapHolder,
            (mask): Opt<ImageMask>,
            (contour): Opt<Path>,
            (stencil): Opt<CBStencil>,
            clippingPathModel: ClippingPathModel,
            (crop): Opt<CBCrop>,
            (effects): Opt<List<ImageEffect>>,
            border: BorderModel ->
            StaticRenderingImageGenerationContext(
                originalImage = originalImage,
                mask = mask,
                contour = contour,
                stencil = stencil,
                clippingPathModel = clippingPathModel,
                crop = crop,
                effects = effects,
                border = border,
            )
        }.switchMap { processContext ->
            Observable.zip(
                rxSingle { Opt(processContext.generateShowingBitmap()) }.toObservable(),
                Observable.just(processContext.buildClipPath())
            ) { (bitmap), cutoutPath ->
                bitmap to cutoutPath
            }
        }
            .catchAndLogErrors()
            .observeOn(renderScheduler)
            .subscribe({ (bitmap, path) ->
                stopAnimation()
                // The bitmap is set first, which also triggers layout through refreshIfReady. Then
                // the matching path goes to the outline renderer. Loading ends only after both are
                // in place.
                setScrapBitmap(bitmap)
                pathSubject.accept(path)
                setLoading(false)
            }, {
                recordException(it)
                setLoading(false)
            })
            .addTo(disposables)
    }

    /**
     * Bind the image Model, defined in [ImageModel] to the [ImageScrapView], and load the image accordingly
     */
    private fun bindImageModels(imageModelObservable: Observable<ImageModel>) {
        // GIF loading is set up only in interactive Default mode, not for export or preview.
        if (renderMode == RenderMode.Default)
            loadGifImage()

        imageModelObservable.subscribe {
            // Every new image model turns loading on. It is turned off below for GIF or WebP
            // content, or after a still bitmap is processed.
            setLoading(true)
        }.addTo(disposables)

        // The URL stream is given together with the view scale, positioning and size streams, and
        // a missing URL becomes an empty string.
        val disposable = ImageRenderer.run {
            resourcerManager.loadScaled(
                imageModelObservable.map { it.url.orEmpty() },
                nativeViewScaleObservable,
                scrapWidget.observePositioning(),
                scrapWidget.observeSize(),
                renderMode
            )
        }
            .observeOn(renderScheduler)
            .map { cbImage ->
                // A still bitmap keeps loading until it has been processed
                var shouldStopLoading = true
                when (cbImage) {
                    is BitmapHolder -> {
                        // Still bitmaps go to imageSubject, which starts the processing pipeline.
                        // The redraw flag is cleared so applyEffectsSuspend processes them instead
                        // of returning them unchanged.
                        shouldStopLoading = false
                        scrapWidget.setRedrawNeeded(false)
                        imageSubject.accept(cbImage)
                    }
                    is ByteHolder -> {
                        runCatching {
                            scrapWidget.setRedrawNeeded(true)
                            // The GIF bytes are copied before they are given to the decoder. A
                            // failure is recorded and loading still ends, because
                            // shouldStopLoading stays true.
                            setGifDecoder(CallbackGifDrawable(cbImage.data.copyOf()))
                        }.onFailure { recordException(it) }
                    }
                    is DrawableHolder -> {
                        runCatching {
                            scrapWidget.setRedrawNeeded(true)
                            setWebpDrawable(cbImage.data)
                        }.onFailure { recordException(it) }
                    }
                }
                return@map shouldStopLoading
            }
            .subscribe(
                { if (it) setLoading(false) },
                {
                    recordException(it)
                    setLoading(false)
                    invalidate()
                }
            )
        disposables.add(disposable)
    }

    /**
     * contentSize comes from the original bitmap, before effects or cropping, so layout uses the
     * source dimensions. Effects are applied before the shape step. Only PAPER_TEAR borders go
     * through the effect repository.
     */
    private suspend fun StaticRenderingImageGenerationContext.generateShowingBitmap(): Bitmap {
        val originalBitmap = originalImage.data
        contentSize = originalBitmap.toCBSize()
        val filteredBitmap = EffectRenderer.applyEffects(appContext, originalBitmap, effects)
        return if (border.type != BorderModel.BorderType.PAPER_TEAR) {
            applyMaskPipeline(filteredBitmap, stencil, clippingPathModel, mask, crop)
        } else {
            applyEffectsSuspend(filteredBitmap, stencil, clippingPathModel, mask, crop)
        }
    }

    /**
     * Only the first matching input is applied, in this order: stencil, non-empty clipping model,
     * mask, crop, then a whole-image rect effect. When the widget needs redraws, the image is
     * returned untouched.
     */
    private suspend fun applyEffectsSuspend(
        image: Bitmap,
        stencil: CBStencil?,
        clippingPathModel: ClippingPathModel?,
        mask: ImageMask?,
        crop: CBCrop?
    ): Bitmap {
        return when {
            scrapWidget.getRedrawNeeded() -> {
                image
            }
            stencil != null -> {
                // The stencil path is in pixels of the image. The clipping path in the next branch
                // is passed as clippingModelToPath returns it, without scaling, together with the
                // true argument.
                val path = stencil.stencilToPath(image.width, image.height)
                imageProcessor.applyPathEffect(image, path)
            }
            clippingPathModel != null && !clippingPathModel.isEmpty() -> {
                val path = clippingModelToPath(clippingPathModel)
                imageProcessor.applyPathEffect(image, path, true)
            }
            mask != null -> {
                imageProcessor.applyEffect(image, mask.bitmap)
            }
            crop != null -> {
                imageProcessor.applyRectEffect(image, crop.rect.toRectF())
            }
            else -> {
                imageProcessor.applyRectEffect(image)
            }
        }
    }

    private fun applyMaskPipeline(
        resource: Bitmap,
        stencil: CBStencil?,
        clippingPathModel: ClippingPathModel?,
        mask: ImageMask?,
        crop: CBCrop?
    ): Bitmap {
        // Uses the same priority as applyEffectsSuspend. With no shape input, the filtered bitmap
        // is returned as it is.
        return when {
            stencil != null ->
                applyStencil(resource, stencil)
            clippingPathModel != null && !clippingPathModel.isEmpty() -> {
                applyClippingPath(resource, clippingPathModel)
            }
            mask != null -> {
                // The mask result is then passed through maxBitmapSize.
                resource.let { mask.applyTo(it) }.maxBitmapSize()
            }
            crop != null -> {
                applyCrop(resource, crop)
            }
            else -> resource
        }
    }

    private fun applyStencil(originImage: Bitmap, stencil: CBStencil): Bitmap {
        return stencil.stencilToPath(originImage.width, originImage.height)
            .let { originImage.clipToPath(it) ?: originImage }
    }

    private fun applyClippingPath(
        originalBitmap: Bitmap,
        clippingPathModel: ClippingPathModel
    ): Bitmap {
        if (clippingPathModel.isEmpty()) return originalBitmap
        val path = Path()
        PointListUtils.appendSmoothPath(path, clippingPathModel.points())
        // The model's points are in unit coordinates and are scaled to pixels. For example, (0.5,
        // 0.25) on an 800x400 bitmap becomes (400, 100).
        val transformMatrix = Matrix().apply {
            setScale(
                originalBitmap.width.toFloat(),
                originalBitmap.height.toFloat()
            )
        }
        path.transform(transformMatrix)
        return originalBitmap.clipToPath(path) ?: originalBitmap
    }

    private fun applyCrop(originalBitmap: Bitmap, crop: CBCrop): Bitmap {
        // The crop rect is fractional. For example, left 0.1 and right 0.9 on a 1000 px wide
        // bitmap give columns 100 to 900, with toInt truncating.
        val left = (crop.rect.left * originalBitmap.width).toInt()
        val top = (crop.rect.top * originalBitmap.height).toInt()
        val right = (crop.rect.right * originalBitmap.width).toInt()
        val bottom = (crop.rect.bottom * originalBitmap.height).toInt()
        return originalBitmap.cropToRect(CBRect(left, top, right, bottom))
    }

    /**
     * Returns a path normalized by clipPathToBounds. The priority is stencil, non-empty clipping
     * model, mask contour (already normalized), then the unit square. A crop alone gives the unit
     * square.
     */
    private fun StaticRenderingImageGenerationContext.buildClipPath(): Path {
        val canvasWidth = originalImage.data.width
        val canvasHeight = originalImage.data.height

        return when {
            stencil != null -> {
                buildStencilPath(
                    stencil,
                    canvasWidth,
                    canvasHeight
                )
            }
            !clippingPathModel.isEmpty() -> {
                val path = clippingModelToPath(clippingPathModel)
                // The model path is copied and scaled from unit coordinates to image pixels so
                // that clipPathToBounds can intersect it with the canvas.
                Path(path).apply {
                    transform(
                        Matrix().apply {
                            setScale(
                                canvasWidth.toFloat(),
                                canvasHeight.toFloat()
                            )
                        }
                    )
                }.let { clipPathToBounds(it, canvasWidth, canvasHeight) }
            }
            contour != null -> {
                contour
            }
            else -> {
                Path().apply {
                    addRect(
                        RectF(0f, 0f, 1f, 1f),
                        Path.Direction.CW
                    )
                }
            }
        } ?: unitRectPath
    }

    /**
     * Builds a smooth curve through the model's points and keeps their coordinates unchanged.
     */
    private fun clippingModelToPath(model: ClippingPathModel): Path {
        val path = Path()
        PointListUtils.appendSmoothPath(path, model.points())
        return path
    }

    // Normalizes the part of the path inside the canvas to unit coordinates
    private fun clipPathToBounds(path: Path, width: Int, height: Int): Path? {
        // The float bounds are truncated to whole pixels. For example, bounds (100,50)-(300,250)
        // on a 400x200 canvas intersect to (100,50)-(300,200).
        val bounds = RectF().also { path.computeBounds(it, true) }.run { Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt()) }
        val canvasRect = Rect(0, 0, width, height)
        val intersection = Rect(canvasRect)
        if (!intersection.intersect(bounds)) return null
        return Path(path).apply {
            val matrix = Matrix()
            // The translation and scale then map that intersection to the unit square, here with
            // scale 1/200 and 1/150. Parts of the path outside the canvas fall outside 0..1.
            matrix.setTranslate(-intersection.left.toFloat(), -intersection.top.toFloat())
            matrix.postScale(
                1f / intersection.width().toFloat(),
                1f / intersection.height().toFloat()
            )
            transform(matrix)
        }
    }

    /**
     * The stencil is built in pixels. When its rounded-out bounds go past the canvas, it is
     * resampled with each point clamped to the canvas. When normalization finds no overlap, an
     * empty path is returned instead of the unit square.
     */
    private fun buildStencilPath(stencil: CBStencil, width: Int, height: Int): Path {
        val path = stencil.stencilToPath(width, height)
        val canvasRect = Rect(0, 0, width, height)
        val bounds = RectF().apply { path.computeBounds(this, true) }.let {
            Rect().apply {
                it.roundOut(this)
            }
        }
        val fittedPath = if (!canvasRect.contains(bounds)) {
            samplePathInRect(path, canvasRect)
        } else {
            path
        }
        return clipPathToBounds(fittedPath, width, height) ?: Path()
    }

    /**
     * Replaces the path with a polyline sampled every 2 units along the contour PathMeasure starts
     * on. The polyline is not closed. For example, a length of 9 gives samples at 0, 2, 4, 6 and
     * 8. A zero-length path yields an empty path.
     */
    private fun samplePathInRect(path: Path, rect: Rect): Path {
        val mappedPath = Path()
        val pathMeasure = PathMeasure(path, false)
        val pathLength = pathMeasure.length
        val point = FloatArray(2)

        val step = 2f

        var d2 = 0f
        while (d2 < pathLength) {
            pathMeasure.getPosTan(d2, point, null)

            val newPoint = clampPointToRect(PointF(point[0], point[1]), rect)

            if (d2 == 0f) {
                mappedPath.moveTo(newPoint.x, newPoint.y)
            } else {
                mappedPath.lineTo(newPoint.x, newPoint.y)
            }

            d2 += step
        }

        return mappedPath
    }

    /**
     * The right and bottom edges are inclusive. For example, (-5, 30) in a 0..100 rect becomes (0,
     * 30).
     */
    private fun clampPointToRect(point: PointF, rect: Rect): PointF {
        val clampedX = if (point.x < rect.left) {
            rect.left.toFloat()
        } else if (point.x > rect.right) {
            rect.right.toFloat()
        } else {
            point.x
        }

        val clampedY = if (point.y < rect.top) {
            rect.top.toFloat()
        } else if (point.y > rect.bottom) {
            rect.bottom.toFloat()
        } else {
            point.y
        }

        return PointF(clampedX, clampedY)
    }

    /**
     * Moves the origin to the scrap centre, then scales. For example, roi.left 100 on a width of
     * 400 with scale 0.5 gives (100 - 200) * 0.5 = -50.
     */
    private fun computeRegionOfInterest(rect: Rect, roi: CBRect, scrapSize: CBSizeF, scale: Float) {
        rect.left = ((roi.left - scrapSize.width / 2f) * scale).toInt()
        rect.right = ((roi.right - scrapSize.width / 2f) * scale).toInt()
        rect.top = ((roi.top - scrapSize.height / 2f) * scale).toInt()
        rect.bottom = ((roi.bottom - scrapSize.height / 2f) * scale).toInt()
    }

    private fun setScrapBitmap(bitmap: Bitmap?) {
        // The hit filter below captures this bitmap, so hit tests follow the processed image until
        // it is replaced or onDetached resets the filter.
        this.bitmap = bitmap
        // Reports whether the pixel at a normalized point is fully transparent
        scrapWidget.hitFilter = (
            if (bitmap == null) {
                { false }
            } else {
                { (x, y) ->
                    bitmap.getPixel((x * bitmap.width).toInt(), (y * bitmap.height).toInt()).colorOf().alpha == 0
                }
            }
        )
        // Lays out and redraws when the bitmap and content size are both set or the widget asks
        // for layout.
        refreshIfReady()
    }

    /**
     * Drawing order is the selection frame, the base content, the tint, the outline drawable, and
     * the region crosses when selected.
     */
    override fun drawBelow(canvas: Canvas) {
        if (isLoaded)
            return
        // Nothing is drawn when the bitmap is missing or recycled and there is no animated
        // drawable either.
        if (bitmap?.isRecycled != false && animatedDrawable == null)
            return
        drawSelectionFrame(canvas)
        super.drawBelow(canvas)
        highlightDrawer.drawTint(canvas)
        highlightDrawer.drawOutline(canvas)
        if (isSelected && !isDrawing) {
            drawCenterCross(canvas)
        }
    }

    override val isBoundaryShown: Boolean
        get() {
            // A missing state value counts as NONE.
            val boundaryType = scrapWidget.state.value ?: VisibilityState.NONE
            return super.isBoundaryShown || boundaryType != VisibilityState.NONE
        }

    override fun drawHighlight(canvas: Canvas) {
        canvas.withSave {
            concat(currentMatrix)
            drawRect(highlightRect, ScrapDefaults.fillPaint())
        }
    }

    override fun drawOutline(canvas: Canvas) {
        val shadowPaddingPx = ScrapDefaults.dimensions.shadowPaddingPx

        canvas.withSave {
            concat(currentMatrix)
            // The shadow is drawn first so the stroke sits on top. Both use the shadow padding as
            // corner radius.
            drawRoundRect(borderRect, shadowPaddingPx, shadowPaddingPx, ScrapDefaults.shadowPaint())
            drawRoundRect(borderRect, shadowPaddingPx, shadowPaddingPx, ScrapDefaults.strokePaint())
        }
    }

    override fun setHighlightState(highlightState: Int) {
        // Only the value 4 sets the flag. The base class still receives every state.
        isHighlightActive = highlightState == 4
        super.setHighlightState(highlightState)
    }

    /**
     * The relays are bound before subscribeProcessingSources combines them. typeSubject serves
     * both as the mask trigger and as the image model stream.
     */
    override fun onAttached() {
        super.onAttached()
        bindShapeChange(scrapWidget)
        bindHighlightState(scrapWidget)
        bindClippingModel(this.scrapWidget)
        bindStencil(this.scrapWidget)
        bindMaskAndPath(this.scrapWidget)
        bindCrop(this.scrapWidget)
        bindStyleAndPath(this.scrapWidget)
        bindImageModels(this.scrapWidget.typeSubject)
        subscribeProcessingSources()
        subscribeRectUpdates()
    }

    /**
     * The outline renderer is disposed before the base detach. The hit filter is then reset, so
     * the view's last bitmap is no longer consulted for hits.
     */
    override fun onDetached() {
        outlineRenderer.dispose()
        super.onDetached()
        scrapWidget.hitFilter = { false }
    }
}
