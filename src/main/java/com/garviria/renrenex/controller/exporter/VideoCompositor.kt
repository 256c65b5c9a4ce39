/*
 * Exports a collage as an encoded video by turning each part of it into a Renderable layer and
 * handing the list to MovieExporter at 30 frames per second. export runs encodeVideo, which builds
 * per-scrap animation evaluators, derives the total duration and calls buildLayers; buildLayers
 * picks a render helper per scrap type and stacks the layers in a fixed z order. Positions and
 * sizes are converted from collage units to output pixels through horizontalScale and
 * verticalScale. Progress is split: layer building reports 0 to 10 through advanceProgress, and
 * encoding reports 10 to 100 through progressListener. cleanup stops every started presenter,
 * completes the loader's completable and shuts the executor down, so an instance serves one
 * export.
 */
package com.garviria.renrenex.controller.exporter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import app.composition.CompositionConfig
import app.composition.MovieExporter
import presenter.Presenter
import app.render.PropertyAnimator
import app.render.Renderable
import collage.ScrapHolder
import slideshow.SlideshowScrap
import app.util.tryOrNull
import app.video.AndroidMediaFile
import app.video.VideoInfoReader
import com.android.grafika.FailToConfigureException
import com.garviria.common.CBPositioning
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.common.MediaTime
import com.garviria.renrenex.animation.evaluator.Evaluator
import com.garviria.renrenex.collageview.CollageScrapRenderer
import com.garviria.renrenex.collageview.WidgetViewFactory
import com.garviria.renrenex.collageview.capture.BackgroundLoader
import com.garviria.renrenex.collageview.capture.CaptureCollageService
import com.garviria.renrenex.collageview.capture.ScrapBitmapCapture
import com.garviria.renrenex.collageview.grid.GuideLineRenderer
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.common.model.ExperimentShader
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.GridSlotsWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.MaskedScrap
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.renrenex.pickers.animation.builtin.factory.LayerAnimationFactory
import com.garviria.renrenex.pickers.animation.util.getAnimationDuration
import com.garviria.renrenex.pickers.slideshow.view.SlideshowFrameRenderer
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.renrenex.util.experiment.ExperimentTemplates
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logError
import com.garviria.util.debug.logException
import com.garviria.util.debug.logIssue
import com.garviria.util.exception.NetworkException
import com.garviria.util.media.MediaTypeChecker
import com.garviria.util.removeSurrounding
import com.garviria.util.android.ext.getOpaqueBounds
import io.reactivex.internal.schedulers.ExecutorScheduler
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import pl.droidsonroids.gif.GifDrawable
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.roundToLong

/**
 * Holds per-export state: the collage, the loader bound to completionSubject, and the presenters
 * started while layers are built. All of these are released by cleanup at the end of export.
 */
class VideoCompositor(
    params: ExportParam,
    capturingProgressChangedListener: ExportProgressListener,
    private val context: Context
) : BaseExporter(params, capturingProgressChangedListener) {

    private companion object {
        /**
         * Resolved lazily through the ServiceLocator context rather than the constructor context.
         * The value is in collage units, so each use multiplies it by horizontalScale.
         */
        private val borderWidth: Float by lazy {
            ServiceLocator
                .get<Context>()
                .resources
                .getDimension(R.dimen.scrap_border_width)
        }

        private val PREVIEW_FRAME_DURATION = MediaTime.Second(5)
    }

    private val collage: Collage
    private var completedSteps: Int = 0
    private var lastProgress: Float = 0.0f

    /**
     * Passed to ElroDor.forCompletable and completed in cleanup, which ties the image loader's
     * lifetime to this export.
     */
    private val completionSubject = CompletableSubject.create()
    /**
     * Collects every widget and GuideLineRenderer started during layer building so that cleanup
     * can stop them. Across retries the list keeps growing until the final cleanup.
     */
    private val renderers = mutableListOf<Presenter>()

    private val tempFiles = mutableListOf<File>()
    private val imageLoader: ResourcerManager
    private val viewFactory: WidgetViewFactory
    private val widgetFactory: ScrapWidgetFactoryImpl
    private val progressSubject: BehaviorSubject<Float>
    private val scrapCapturer: ScrapBitmapCapture
    private val thumbnailCapturer: CaptureCollageService
    private val executor: ExecutorService
    private val scheduler: ExecutorScheduler

    init {
        collage = source.collage
        progressSubject = BehaviorSubject.create<Float>()

        imageLoader = ElroDor.forCompletable(completionSubject)
            .withBackupPath(collage.id.toString())
            .withFallbackPcAssetEnabled(true)
        // A single-thread executor wrapped in a scheduler for the view factory; cleanup shuts it
        // down, so no view work can be scheduled after export returns.
        executor = Executors.newSingleThreadExecutor()
        scheduler = ExecutorScheduler(executor, true)
        viewFactory = WidgetViewFactory(
            context, null, imageLoader, scheduler, RenderMode.Export
        )
        // The widget factory is looked up by the collage id, so one must already be registered
        // under that key before this exporter is built.
        widgetFactory = ServiceLocator.get(collage.id.toString())
        // Captured scrap bitmaps are bounded by the larger output edge; for a 1080x1920 output the
        // bound is 1920.
        scrapCapturer = ScrapBitmapCapture(maxEdgeSize = max(params.outputWidth, params.outputHeight))
        thumbnailCapturer = CaptureCollageService(context, imageLoader, widgetFactory, RenderMode.Export)
    }

    /**
     * Maps an image url to its loaded bytes. isImageAvailable fills it, and renderGifScrap reads
     * it before falling back to a blocking load.
     */
    private val mediaCache = mutableMapOf<String, ByteHolder>()

    /**
     * Encodes at 5,000,000 bps first. Only a FailToConfigureException leads to retries at smaller
     * presets, and cleanup runs exactly once, after the last attempt. The returned file is
     * source.outputFile.
     */
    override fun export(): File {
        progressSubject.onNext(horizontalScale)
        settings.onProgress(0)
        try {
            encodeVideo(bitrate = 5_000_000)
        } catch (e: FailToConfigureException) {
            // try again with different encoder profile
            var lowerBitratePreset = nextLowerQuality()
            while (lowerBitratePreset != null) {
                source.resize(lowerBitratePreset.width)
                try {
                    encodeVideo(bitrate = lowerBitratePreset.bitrate)
                    logExportIssue(e, true)
                    break
                } catch (e: FailToConfigureException) {
                    logExportIssue(e, false)
                    lowerBitratePreset = nextLowerQuality()
                }
            }
            // A null preset here means every smaller preset also failed to configure, so the first
            // configuration error is rethrown.
            if (lowerBitratePreset == null) {
                throw e
            }
        } catch (e: Exception) {
            logIssue(e)
            throw e
        } finally {
            cleanup()
        }

        return source.outputFile
    }

    /**
     * Deletion failures are logged and skipped so that the remaining files, the renderers and the
     * executor are still released.
     */
    private fun cleanup() {
        for (file in tempFiles) {
            try {
                file.delete()
            } catch (e: Exception) {
                logError(msg = "fail to clean up resource for video export", tag = "VideoCompositor", throwable = e)
            }

        }
        tempFiles.clear()

        for (renderer in renderers) {
            renderer.stop()
        }
        renderers.clear()

        // Completing the subject signals the image loader created with forCompletable; after this,
        // and after executor.shutdown, the instance cannot run another export.
        completionSubject.onComplete()
        executor.shutdown()
    }

    /**
     * Runs one full attempt: it builds evaluators, the duration, the config and the layers, then
     * blocks until MovieExporter finishes. A non-null Throwable from blockingGet is rethrown,
     * which is how FailToConfigureException reaches export.
     */
    private fun encodeVideo(bitrate: Int) {
        val t = this
        val animationModel = t.collage.pageAnimation
        // Evaluators are built only when the page animation covers some scrap. Scraps whose
        // evaluator is null are dropped from the map. If building throws, the map becomes null,
        // the error is logged, and the video is produced without animation.
        val animationEvaluatorMap = if (animationModel?.hasAnimationFor(t.collage.scraps) == true) {
            val map = tryOrNull {
                LayerAnimationFactory.createLayerEvaluators(
                    isForEditorPreview = false,
                    allowBlocking = true,
                    collage = collage,
                    pageAnimation = animationModel
                ).mapNotNull { (id, evaluator) -> evaluator?.let { id to it } }.toMap()
            }
            if (map == null) {
                logException(DebugException("cannot inflate animation from collage"), Logger.Level.ERROR, null)
            }
            map
        } else {
            null
        }
        // A zero duration is rejected because the encoder would have no frames to write.
        val totalDuration = t.computeTotalDuration(animationEvaluatorMap)
        logDebugWithTag("Total video duration will be ${totalDuration.timeInMilli} ms", "VideoCompositor")
        if (totalDuration == MediaTime.ZERO) {
            throw IllegalStateException("invalid video total duration")
        }
        // Both dimensions go through makeEven, since the encoder config is built from even sizes.
        val config = CompositionConfig(
            totalDuration = totalDuration,
            width = CompositionConfig.makeEven(t.source.outputWidth),
            height = CompositionConfig.makeEven(t.source.outputHeight),
            framesPerSecond = 30,
            videoBitRate = bitrate
        )
        // Layers are rebuilt on every attempt, so a retry after source.resize uses the new output
        // scale.
        val layers = t.buildLayers(animationEvaluatorMap)
        val e = MovieExporter.export(
            t.source.outputFile, config, layers, t.progressListener
        ).blockingGet()
        if (e != null) {
            throw e
        }
    }

    private fun logExportIssue(exception: Throwable, isResumeSucceed: Boolean) {
        logIssue(exception) {
            addSection("video_export") {
                put("export_retry_succeed", isResumeSucceed)
                put("width", source.outputWidth)
                put("height", source.outputHeight)
            }
        }
    }

    /**
     * Sorts the presets by width in descending order and returns the first one narrower than
     * source.maxSize, which is the largest smaller preset. With widths 1920, 1280 and 720 and a
     * current value of 1920, it returns 1280; with a current value of 720, it returns null.
     */
    private fun nextLowerQuality(): AppEnvironment.VideoExportConfig? {
        val current = source.maxSize
        val presets = AppEnvironment.VideoExportPresets
            .presets
            .sortedWith(Comparator { s, s2 -> s2.width.compareTo(s.width) })
        for (preset in presets) {
            if (preset.width < current) {
                return preset
            }
        }

        return null
    }

    /**
     * The number of output pixels per collage unit horizontally; a 540-wide collage exported at
     * 1080 gives 2.0.
     */
    private val horizontalScale
        get() = source.outputWidth.toFloat() / collage.width

    private val verticalScale
        get() = source.outputHeight.toFloat() / collage.height

    /**
     * Each placed or unplaced scrap counts as one step of the first 10 percent. With 4 scraps, two
     * steps give 2 * 10 / 4 = 5. Values below the highest already reported are not sent, so
     * progress never moves backwards across retries.
     */
    private fun advanceProgress() {
        this.completedSteps++
        val progress = this.completedSteps * 10f / source.collage.scraps.size
        if (progress < lastProgress) {
            return
        }
        this.lastProgress = progress
        settings.onProgress(progress.toInt())
    }

    /**
     * Only the step counter is reset; lastProgress is kept, so a retry reports nothing until it
     * passes the previous high.
     */
    private fun resetProgress() {
        completedSteps = 0
    }

    /**
     * Only file and content uris yield a media source. For any other scheme, renderVideoScrap
     * falls back to a captured still image.
     */
    private fun createMediaSource(videoUrl: String): AndroidMediaFile? {
        return when (UriScheme.schemeOf(videoUrl)) {
            UriScheme.FILE, UriScheme.CONTENT -> AndroidMediaFile(context, Uri.parse(videoUrl))
            else -> null
        }
    }

    /**
     * The layer list is ordered bottom to top: background bitmap, scraps placed in grid slots,
     * free scraps, watermark, background shader, and finally the thumbnail overlay.
     */
    private fun buildLayers(animationEvaluatorMap: Map<String, Evaluator>?): List<Renderable> {
        val layers = mutableListOf<Renderable>()
        // Clears the step counter before the scrap helpers call advanceProgress, so each attempt
        // counts from zero.
        resetProgress()
        val base = renderBaseLayer()

        //
        // build renderable object for each layer, order is preserved during building procedure.
        // check implementation of sub method for z order detail.
        //
        layers.add(base)
        layers.addAll(renderSlotScraps(animationEvaluatorMap))
        layers.addAll(renderScraps(animationEvaluatorMap))
        renderWatermark()?.also { layers.add(it) }
        renderBackground()?.also { layers.add(it) }

        renderThumbnailOverlay(animationEvaluatorMap)?.also { layers.add(it) }
        return layers
    }

    /**
     * Free scraps are drawn in ascending z order, so higher z values end up on top.
     */
    private fun renderScraps(animationEvaluatorMap: Map<String, Evaluator>?): List<Renderable> {
        val layers = mutableListOf<Renderable>()
        val scraps = collage.unplacedScraps
        val sortedScraps = scraps.sortedWith(compareBy { it.positioning.z })
        for (scrap in sortedScraps) {
            val scrapEvaluator = animationEvaluatorMap?.get(scrap.id)
            val animator = createPropertyAnimator(scrapEvaluator)
            // Image scraps whose data is available become frame sequences. Scraps that need
            // offscreen capture go through renderScrap instead.
            val shouldPreCapture = needsOffscreenRender(scrap)
            val renderScrap = when {
                scrap is ImageScrapModel && !shouldPreCapture -> {
                    renderGifScrap(scrap, null, animator)
                }
                // A video scrap gets its border or texture layer added first, so the video is
                // drawn over that backing.
                scrap is VideoScrapModel -> {
                    val patternScrap = renderPatternScrap(scrap, animator)
                    if (patternScrap != null) {
                        layers.add(patternScrap)
                    }
                    renderVideoScrap(scrap, null, animator)
                }
                scrap is SlideshowScrap -> renderSlideshowScrap(scrap, null, animator)
                else -> renderScrap(scrap, null, animator)
            }
            if (renderScrap != null) {
                layers.add(renderScrap)
            }

            advanceProgress()
        }
        return layers
    }

    /**
     * Starts the grid slot widget and one GuideLineRenderer per slot, all registered in renderers.
     * It then groups the placed scraps by slot and renders each scrap clipped by that slot's mask.
     */
    private fun renderSlotScraps(animationEvaluatorMap: Map<String, Evaluator>?): List<Renderable> {
        if (!collage.hasGridCells) {
            return listOf()
        }

        val layers = mutableListOf<Renderable>()
        val slotMaskMap = mutableMapOf<Int, Renderable.ImageRenderable>()
        val scrapWithIndex = collage.placedScraps.sortedWith(compareBy { it.positioning.z })

        val slotWidget = GridSlotsWidget(collage, collage.grid)
        renderers.add(slotWidget)
        slotWidget.start()
        // Blocks until the slot widget emits its first slot list.
        val slots = slotWidget.slotWidgets.firstOrError().blockingGet()!!.map {
            GuideLineRenderer(context, it).also {
                renderers.add(it)
                it.start()
            }
        }

        val scrapsPerSlot = mutableMapOf<Int, MutableList<BaseScrapModel>>()
        for (scrap in scrapWithIndex) {
            // A frameSlotNumber of -1 means no explicit slot, and the scrap is grouped by its page
            // index instead.
            val slotId = scrap.frameSlotNumber.takeIf { it != -1 } ?: collage.getPageOf(scrap)
            val scraps = scrapsPerSlot[slotId] ?: mutableListOf()
            scraps.add(scrap)
            scrapsPerSlot[slotId] = scraps
        }

        // mutableMapOf keeps insertion order, so slot groups are emitted in the order of their
        // lowest-z scrap, and each group keeps its z order.
        for ((slotId, scraps) in scrapsPerSlot) {
            // Throws NoSuchElementException when no slot widget carries this id.
            val slot = slots.first { it.widget.slotId == slotId }
            for (scrap in scraps) {
                val scrapEvaluator = animationEvaluatorMap?.get(scrap.id)
                val animator = createPropertyAnimator(scrapEvaluator)
                val shouldPreCapture = needsOffscreenRender(scrap)
                // A null mask means the slot's clipping is fully transparent, and the scrap is
                // then rendered unclipped.
                val scrapMask = slotMaskMap[slot.widget.slotId] ?: renderSlotMask(slot)
                val renderedScrap = when {
                    scrap is ImageScrapModel && !shouldPreCapture -> {
                        renderGifScrap(scrap, scrapMask, animator)
                    }
                    scrap is VideoScrapModel -> {
                        renderVideoScrap(scrap, scrapMask, animator)
                    }
                    scrap is SlideshowScrap -> renderSlideshowScrap(scrap, scrapMask, animator)
                    else -> renderScrap(scrap, scrapMask, animator)
                }

                if (renderedScrap != null) {
                    layers.add(renderedScrap)
                }
                advanceProgress()
            }
        }

        return layers
    }

    /**
     * Draws the slot's clip shape at collage size, crops it to the opaque bounds and pads it by
     * one pixel on each side. For bounds 100x50 at left 10 and top 20, it produces a 102x52 bitmap
     * centred at (60, 45) times the scale.
     */
    private fun renderSlotMask(slot: GuideLineRenderer): Renderable.ImageRenderable? {
        val (maskBitmap, maskCanvas) = createCanvasBitmap()
        slot.drawClipping(maskCanvas)
        // The white fill follows the clipping drawn by the slot, so only the slot shape can become
        // opaque for getOpaqueBounds.
        maskCanvas.drawColor(Color.WHITE)

        val opaqueBounds = maskBitmap.getOpaqueBounds()
        if (opaqueBounds == null) {
            // this means there is a transparent clipping itself.
            return null
        }
        // draw the mask with one extra pixel on each side
        val maskSlotBitmap = Bitmap.createBitmap(
            opaqueBounds.width() + 2, opaqueBounds.height() + 2,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(maskSlotBitmap)
        // The save count is restored in finally so that the canvas state is rolled back even if
        // drawBitmap throws.
        val countBeforeDraw = canvas.save()

        try {
            canvas.drawBitmap(
                maskBitmap,
                opaqueBounds,
                RectF(1f, 1f, opaqueBounds.width() + 1f, opaqueBounds.height() + 1f),
                null
            )
        } finally {
            canvas.restoreToCount(countBeforeDraw)
        }

        // The centre and size come from the collage-space bounds converted to output pixels. The
        // extra 2 matches the one-pixel padding on each side.
        return Renderable.ImageRenderable(
            x = opaqueBounds.centerX() * horizontalScale,
            y = opaqueBounds.centerY() * verticalScale,
            width = (opaqueBounds.width() + 2f) * horizontalScale,
            height = (opaqueBounds.height() + 2f) * verticalScale,
            rotation = 0f,
            bitmapSource = { maskSlotBitmap },
        )
    }

    private fun computeTotalDuration(animationEvaluatorMap: Map<String, Evaluator>?): MediaTime {
        // The duration calculation is told whether a title-based shader effect exists, using the
        // same lookup as renderBackground.
        val isPreviewShader = loadBackgroundModel() != null
        return collage.getAnimationDuration(
            animationEvaluatorMap,
            imageLoader,
            { checkCollageImages(collage) },
            isPreviewShader
        )
    }

    /**
     * Captures the scrap's widget view into a bitmap sized to its scaled bounds in output pixels.
     * The layer is positioned at the centre of the view frame, mapped through the scrap's
     * positioning, and rotated by the positioning angle.
     */
    private fun renderScrap(
        scrap: BaseScrapModel,
        clip: Renderable.ImageRenderable?,
        animator: PropertyAnimator?
    ): Renderable.ImageRenderable {
        // 1. render scrap and calculate bounds
        val scrapView = captureScrapView(scrap)
        val view = scrapView.scrapWidget
        val positioning = view.positioning
        // Bounds of 100x80 with a scale of 1.5 give 150x120 in collage units; with scales of 2
        // they become 300x240 output pixels.
        val bounds = view.boundsRelay.value!! * positioning.scale
        val scaledBounds = CBSizeF(
            bounds.width * horizontalScale,
            bounds.height * verticalScale
        )
        val bitmap = scrapCapturer.renderScrap(scrapView, scaledBounds)
        // The view is detached once its bitmap is captured; the widget itself stays in renderers
        // until cleanup.
        scrapView.onDetached()

        // 2. pick border width and color
        val borderWidth: Float
        val borderColor: Int
        // Borders apply only to visible ScrapHolder scraps without a frame slot, and decorated
        // image scraps get none.
        if (scrap is ScrapHolder && scrap.isVisible && !scrap.hasFrameSlot()) {
            if ((scrap as? ImageScrapModel)?.hasDecoration() == true) {
                borderWidth = 0.0f
                borderColor = 0
            } else {
                borderWidth = Companion.borderWidth
                borderColor = scrap.area.color
            }
        } else {
            borderWidth = 0.0f
            borderColor = 0
        }

        // 3. calculate position of scrap-with-border bounds
        val finalCB = positioning.chain(
            CBPositioning(
                // Set center point of Positioning as center point of view frame
                view.boundsRelay.value!!.centerX(),
                view.boundsRelay.value!!.centerY(),
                // rotation and scale are already part of the final size
                0f,
                1f
            )
        ).point

        // Rotation is left to the layer, while the bitmap size already includes the scale.
        return Renderable.ImageRenderable(
            bitmapSource = { bitmap },
            x = finalCB.x * horizontalScale,
            y = finalCB.y * verticalScale,
            width = scaledBounds.width,
            height = scaledBounds.height,
            rotation = positioning.rotateInDegree,
            borderColor = borderColor,
            borderWidth = borderWidth * horizontalScale,
            mask = clip,
            animator = animator
        )
    }

    /**
     * Returns true for a cached url, a url detected as a GIF, or a url whose blocking load yields
     * bytes, which are then cached. A failure caused by a NetworkException returns false; other
     * failures are rethrown only in debug or internal builds.
     */
    private fun isImageAvailable(url: String?): Boolean {
        if (url == null) {
            return false
        }

        // fast path, data exists in cache
        if (mediaCache[url] != null) {
            return true
        }

        // check whether the url points to a gif
        if (tryOrNull { MediaTypeChecker.isGif(Uri.parse(url)) } == true) {
            return true
        }

        try {
            val data = imageLoader.load(url, DisplaySize.LARGE).blockingImage()
            if (data is ByteHolder) {
                mediaCache[url] = data
                return true
            }
        } catch (e1: Exception) {
            logError(msg = "fail to fetch image", tag = "VideoCompositor", throwable = e1)
            if (e1.cause is NetworkException) {
                return false
            }
            if (AppEnvironment.AppAuthorities.isDebugOrInternal()) {
                throw e1
            }
        }

        return false
    }

    /**
     * Passed as a lambda to getAnimationDuration. It is true as soon as any scrap's image is
     * available, and as a side effect it fills mediaCache.
     */
    private fun checkCollageImages(collage: Collage): Boolean {
        return collage.scraps.any {
            isImageAvailable(it.imageUrl)
        }
    }

    /**
     * Returns null when no scrap animation exists. Otherwise it captures the whole collage at
     * output size with no timeout and blocks on the result.
     */
    private fun renderThumbnailOverlay(animationEvaluatorMap: Map<String, Evaluator>?): Renderable.ImageRenderable? {
        if (animationEvaluatorMap == null || animationEvaluatorMap.isEmpty()) {
            return null
        }

        // render the whole collage as an overlay on top of the other layers
        val thumbnail = thumbnailCapturer.generateThumbnail(
            collage = collage,
            width = source.outputWidth,
            height = source.outputHeight,
            timeout = CaptureCollageService.Timeout.Unlimited
        ).blockingGet()
        return createBitmapLayer { thumbnail }.also {
            // it should get removed just after thumbnail rendered.
            it.selfRemovalAfterRendered = true
        }
    }

    /**
     * Renders the collage background at collage size and releases the loader at once, since only
     * the bitmap is kept. createBitmapLayer then stretches it to the output frame.
     */
    private fun renderBaseLayer(): Renderable.ImageRenderable {
        val loader = BackgroundLoader(
            context, collage.background,
            collage.width,
            collage.height, imageLoader
        )

        val bitmap = loader.render(collage.width, collage.height)
        loader.release()

        return createBitmapLayer { bitmap }
    }

    /**
     * Builds a layer that fills the frame: for a 1080x1920 output, it is centred at (540, 960)
     * with a size of 1080x1920.
     */
    private fun createBitmapLayer(bitmapSource: () -> Bitmap): Renderable.ImageRenderable {
        return Renderable.ImageRenderable(
            bitmapSource = bitmapSource,
            x = source.outputWidth / 2f,
            y = source.outputHeight / 2f,
            width = source.outputWidth.toFloat(),
            height = source.outputHeight.toFloat(),
            rotation = 0f,
            selfRemovalAfterRendered = false
        )
    }

    /**
     * The watermark width is a percentage of the output width, its height keeps defaultBitmap's
     * aspect ratio, and it is placed in the bottom-right corner.
     */
    private fun renderWatermark(): Renderable.ImageRenderable? {
        if (!source.shouldAddWatermark) {
            return null
        }

        val watermarkWidth = source.outputWidth * source.watermarkWidthPercentage
        // With an output of 1080 wide by 1920 high, a percentage of 0.2 and a 400x100 bitmap, the
        // watermark is 216x54 and centred at (972, 1893).
        val watermarkHeight = watermarkWidth / defaultBitmap.getWidth() * defaultBitmap.getHeight()

        return Renderable.ImageRenderable(
            bitmapSource = { defaultBitmap },
            x = source.outputWidth - watermarkWidth / 2,
            y = source.outputHeight - watermarkHeight / 2,
            width = watermarkWidth,
            height = watermarkHeight,
            rotation = 0f,
        )
    }

    /**
     * Decodes the cached or freshly loaded bytes with GifDrawable and renders them as a frame
     * sequence that loops over the GIF's own duration. It returns null when there is no url or the
     * load gives no bytes.
     */
    private fun renderGifScrap(
        scrap: ImageScrapModel,
        clip: Renderable.ImageRenderable?,
        animator: PropertyAnimator?
    ): Renderable? {
        val imageUrl = scrap.imageUrl ?: return null

        val positioning = scrap.positioning

        val byteHolder = mediaCache[imageUrl] ?: imageLoader.load(imageUrl, DisplaySize.LARGE).blockingImage() as? ByteHolder
        if (byteHolder == null) {
            return null
        }

        val drawable = GifDrawable(byteHolder.data)
        val frameCount = drawable.numberOfFrames
        val duration = drawable.duration
        // This is frames per millisecond. With 20 frames over 2000 ms, the rate is 0.01, so a
        // frameTime of 2500 maps to frame 25 mod 20 = 5.
        val FPSMs = frameCount.toFloat() / duration.toFloat()

        val borderWidth: Float
        val borderColor: Int
        // Scraps in a frame slot get no border; all others use the shared border width and the
        // area color.
        if (!scrap.hasFrameSlot()) {
            borderWidth = Companion.borderWidth
            borderColor = scrap.area.color
        } else {
            borderWidth = 0.0f
            borderColor = 0
        }
        return Renderable.FrameSequenceRenderable(
            source = { frameTime: Long ->
                val frame = (FPSMs * frameTime).roundToLong() % frameCount
                drawable.seekToFrameAndGet(frame.toInt())
            },
            duration = MediaTime.MilliSecond(duration),
            x = positioning.point.x * horizontalScale,
            y = positioning.point.y * verticalScale,
            width = scrap.width * positioning.scale * horizontalScale,
            height = scrap.height * positioning.scale * verticalScale,
            rotation = positioning.rotateInDegree,
            borderColor = borderColor,
            borderWidth = borderWidth * horizontalScale,
            mask = clip,
            animator = animator
        )
    }

    /**
     * Uses a SlideshowFrameRenderer sized in output pixels. Each requested frame seeks to that
     * time and renders a bitmap, and the layer has no border.
     */
    private fun renderSlideshowScrap(
        scrap: SlideshowScrap,
        clip: Renderable.ImageRenderable?,
        animator: PropertyAnimator?
    ): Renderable {
        val positioning = scrap.positioning

        val renderer = SlideshowFrameRenderer(
            context,
            CBSize(
                (scrap.width * positioning.scale * horizontalScale).toInt(),
                (scrap.height * positioning.scale * verticalScale).toInt()
            ),
            scrap.configuration,
            imageLoader
        )

        val duration = scrap.duration

        return Renderable.FrameSequenceRenderable(
            source = { frameTime: Long ->
                renderer.seekTo(MediaTime.MilliSecond(frameTime))
                renderer.renderBitmap()
            },
            duration = duration,
            x = positioning.point.x * horizontalScale,
            y = positioning.point.y * verticalScale,
            width = scrap.width * positioning.scale * horizontalScale,
            height = scrap.height * positioning.scale * verticalScale,
            rotation = positioning.rotateInDegree,
            borderColor = 0,
            borderWidth = 0.0f,
            mask = clip,
            animator = animator
        )
    }

    /**
     * Builds the solid or textured backing drawn beneath a video scrap, enlarged by the border
     * width on each side. A scrap 200 wide at scale 1.5 with a border of 4 and a horizontal scale
     * of 2 gives (300 + 8) * 2 = 616 pixels.
     */
    private fun renderPatternScrap(
        scrap: BaseScrapModel,
        animator: PropertyAnimator?
    ): Renderable.ImageRenderable? {
        // Only ScrapHolder scraps have an area; any other scrap gets no backing layer.
        val area = (scrap as? ScrapHolder)
            ?.area ?: return null

        val positioning = scrap.positioning
        val renderWidth =
            (scrap.width * positioning.scale + borderWidth * 2) * horizontalScale
        val renderHeight =
            (scrap.height * positioning.scale + borderWidth * 2) * verticalScale

        val bitmap = Bitmap.createBitmap(
            renderWidth.toInt(),
            renderHeight.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val textureUrl = area.textureUrl
        // A texture url replaces the flat color with a repeating BitmapShader. If the texture does
        // not load as a bitmap, no backing layer is produced.
        if (textureUrl != null) {
            paint.color = Color.BLACK
            val bitmapHolder =
                imageLoader.load(textureUrl, DisplaySize.LARGE).blockingImage() as? BitmapHolder
                    ?: return null
            val textureBitmap = bitmapHolder.data ?: return null
            paint.shader = BitmapShader(
                textureBitmap,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
            )
        } else {
            paint.color = area.color
        }
        canvas.drawPaint(paint)

        return Renderable.ImageRenderable(
            bitmapSource = { bitmap },
            x = positioning.point.x * horizontalScale,
            y = positioning.point.y * verticalScale,
            width = renderWidth,
            height = renderHeight,
            rotation = positioning.rotateInDegree,
            animator = animator
        )
    }

    /**
     * The video's rotation metadata is added to the scrap's rotation. For 90 or 270 degrees, width
     * and height are swapped, so a 400x300 scrap is laid out as 300x400 before turning.
     */
    private fun renderVideoScrap(scrap: VideoScrapModel, clip: Renderable.ImageRenderable?, animator: PropertyAnimator?): Renderable? {
        // Without a file or content source, the scrap is rendered as a captured still through
        // renderScrap.
        val source = createMediaSource(scrap.videoModel.sourceUrl) ?: return renderScrap(scrap, clip, animator)

        val rotation = VideoInfoReader.getRotation(source)

        val positioning = scrap.positioning

        val realRenderWidth: Int
        val realRenderHeight: Int
        if (rotation == 90 || rotation == 270) {
            realRenderWidth = scrap.height
            realRenderHeight = scrap.width
        } else {
            realRenderWidth = scrap.width
            realRenderHeight = scrap.height
        }

        val borderColor = if (scrap.hasFrameSlot()) {
            0
        } else {
            scrap.area.color
        }

        // Playback is limited to the trim range stored in the video model, and the mute flag is
        // passed through.
        return Renderable.VideoRenderable(
            videoFile = source,
            x = positioning.point.x * horizontalScale,
            y = positioning.point.y * verticalScale,
            width = realRenderWidth * positioning.scale * horizontalScale,
            height = realRenderHeight * positioning.scale * verticalScale,
            rotation = rotation + positioning.rotateInDegree,
            mute = scrap.videoModel.isMute,
            startTime = MediaTime.MilliSecond(scrap.videoModel.trimStartMs),
            endTime = MediaTime.MilliSecond(scrap.videoModel.trimEndMs),
            borderColor = borderColor,
            borderWidth = borderWidth * horizontalScale,
            mask = clip,
            animator = animator
        )
    }

    /**
     * Adds a full-frame shader layer only when the collage title resolves to an effect model.
     */
    private fun renderBackground(): Renderable? {
        val shader = loadBackgroundModel() ?: return null
        return Renderable.ShaderRenderable(
            0f,
            0f,
            source.outputWidth.toFloat(),
            source.outputHeight.toFloat(),
            0f,
            shader
        )
    }

    /**
     * Only verticalScale is passed to ScaledAnimationValues along with the evaluator; scraps
     * without an evaluator get no animator.
     */
    private fun createPropertyAnimator(scrapPropertyEvaluator: Evaluator?): PropertyAnimator? {
        return if (scrapPropertyEvaluator != null) ScaledAnimationValues(scrapPropertyEvaluator, verticalScale) else null
    }

    /**
     * This is false for masked scraps, video scraps, and image scraps whose image is available;
     * all other scraps need offscreen capture.
     */
    private fun needsOffscreenRender(scrap: BaseScrapModel): Boolean {
        return (scrap !is MaskedScrap
                && scrap !is VideoScrapModel
                && (scrap !is ImageScrapModel || !isImageAvailable(scrap.imageUrl)))
    }

    /**
     * The bitmap is sized in collage units, not output pixels; renderSlotMask scales the result
     * afterwards.
     */
    private fun createCanvasBitmap(): Pair<Bitmap, Canvas> {
        val width = collage.width
        val height = collage.height

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        return Pair(bitmap, canvas)
    }

    /**
     * Maps MovieExporter progress into the 10 to 100 range; a reported 50 becomes 10 + 45 = 55,
     * and finishing always reports 100.
     */
    private val progressListener = object : MovieExporter.ExportListener {
        private val base = 10

        // the first 10% are used by layer building, encoding takes the remaining 90%
        private fun encodeProgressOf(originProgress: Float): Int {
            return (base + originProgress * 0.9f).toInt()
        }

        private fun notify(progress: Int) {
            settings.onProgress(progress)
        }

        override fun onStart() {
            notify(encodeProgressOf(0f))
        }

        override fun onProgress(progress: Float) {
            notify(encodeProgressOf(progress))
        }

        override fun onFinished(outputFile: File) {
            notify(100)
        }
    }

    /**
     * Creates and starts the scrap's widget, attaches its view, and registers the widget for
     * stopping in cleanup. The cast at the end throws ClassCastException if the factory's view is
     * not a CollageScrapRenderer.
     */
    private fun captureScrapView(scrap: BaseScrapModel): CollageScrapRenderer<*> {
        val widget = widgetFactory.createWidget(scrap)
        val view = viewFactory.createViewForWidget(widget, progressSubject)!!
        widget.start()
        view.onAttached()

        renderers.add(widget)

        while (view.isLoaded) {
            Thread.sleep(100)
        }

        return view as CollageScrapRenderer<*>
    }

    /**
     * Strips surrounding double quotes from the collage title and asks ExperimentTemplates for an
     * effect. A null title gives null.
     */
    private fun loadBackgroundModel(): ExperimentShader? {
        val effectRawValue = collage.title?.removeSurrounding("\"")
        val effectModel = effectRawValue?.let {
            ExperimentTemplates.createEffectModel(effectRawValue)
        }
        return effectModel
    }
}
