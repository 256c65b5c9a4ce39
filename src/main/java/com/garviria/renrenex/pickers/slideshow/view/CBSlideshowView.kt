/*
 * Renders a slideshow of bitmaps through a GPUImageView. A SlideshowImagesFilter draws the current
 * slide and its transitions, timed by a SlideshowTimer. bind must run before any call that touches
 * the lateinit timer, because it creates the timer and the first filter and then applies the
 * configuration. Later configurations are stored by setPendingConfiguration and only applied when
 * the timer's periodic callback or refreshConfiguration runs onPeriodic. start, pause, resume and
 * release drive the timer and a ChoreographerRenderLoop, which asks the view to re-render each
 * frame.
 */
package com.garviria.renrenex.pickers.slideshow.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.garviria.common.CBSize
import com.garviria.renrenex.pickers.slideshow.utils.SlideshowTimer
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.Opt
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageView
import resourceids.LayoutIds
import resourceids.ViewIds
import slideshow.SlideshowAsset
import slideshow.SlideshowConfiguration

class CBSlideshowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val gpuImageView: GPUImageView
    private val renderHandler: ChoreographerRenderLoop
    private lateinit var timeEvaluator: SlideshowTimer
    private var durationListener: ((Float) -> Unit)? = null
    private var playingTimeListener: ((Float) -> Unit)? = null
    private var currentFilter: SlideshowImagesFilter? = null
    var isStarted = false
    var rescaleToMeasuredSizeChanged = false

    /**
     * Placeholder 500x500 image handed to GPUImage at setup; setCanvasSize replaces it with one of
     * the requested size.
     */
    private var canvasBitmap: Bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
    /**
     * onPeriodic applies configuration only while it differs from previousConfiguration, the last
     * applied one.
     */
    private var previousConfiguration: SlideshowConfiguration = SlideshowConfiguration.DEFAULT_CONFIGURATION
    private var configuration: SlideshowConfiguration = SlideshowConfiguration.DEFAULT_CONFIGURATION
    private var canvasSize: CBSize = CBSize(500, 500)
    private var loadImage: (String) -> Single<Opt<Bitmap>> = { Single.just(Opt()) }

    /**
     * The setter pushes changes to the timer, so it may only be assigned after bind has created
     * timeEvaluator; equal values are ignored.
     */
    private var interval: Float = 1.2f
        set(value) {
            if (field == value) return
            field = value
            timeEvaluator.updateIntervalTime(value)
        }
    /**
     * A new effect releases the old filter, stops the timer, and builds a fresh filter with the
     * current bitmaps, showing slide 0. startEvaluator then restarts timing; bitmaps loaded later
     * reach it through updateSlides.
     */
    private var transitionEffect: SlideshowConfiguration.TransitionEffect =
        SlideshowConfiguration.DEFAULT_TRANSITION
        set(value) {
            if (field == value) return
            field = value
            currentFilter?.release()
            timeEvaluator.stop()
            val filter = SlideshowImagesFilter(value, ::onBindFilter, timeEvaluator)
            onBindFilter(filter)
            filter.setBitmaps(bitmaps)
            filter.showImageAt(0)
            currentFilter = filter
            filter.startEvaluator()
        }

    private var playing = true
    private var slides: List<SlideshowAsset> = listOf()
    private var bitmaps: List<Bitmap> = listOf()
    private val disposables = CompositeDisposable()

    init {
        val composite = LayoutInflater
                .from(context)
                .inflate(LayoutIds.view_slideshow, this, true)

        gpuImageView = composite.findViewById(ViewIds.gpu_image_view)
        renderHandler = ChoreographerRenderLoop(this)

        setupGpuImage()
    }

    /**
     * An empty path yields an empty Opt without calling the loader, so that slide is later dropped
     * from bitmaps.
     */
    private fun loadImageSingle(path: String) = if (path.isEmpty()) {
        Single.just(Opt<Bitmap>())
    } else {
        loadImage(path)
    }

    private fun onBindFilter(filter: SlideshowImagesFilter) {
        gpuImageView.filter = filter
    }

    private fun onPeriodic() {
        if (previousConfiguration == configuration) return

        // Interval goes first, then slide loading starts asynchronously, then the transition swap,
        // which uses whatever bitmaps are already loaded.
        interval = configuration.interval
        updateSlides(configuration.assets)
        transitionEffect = configuration.transitionEffect
        previousConfiguration = configuration
    }

    private fun setupGpuImage() {
        gpuImageView.gpuImage.setImage(canvasBitmap)
        gpuImageView.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
    }

    private fun updateSlides(assets: List<SlideshowAsset>) {
        // An equal asset list skips reloading entirely.
        if (slides == assets) return
        slides = assets
        val ioScheduler = Schedulers.io()
        val loadedImages = if (assets.isEmpty()) {
            Single.just(emptyList<Opt<Bitmap>>())
        } else {
            // Every load runs on the io scheduler and zip waits for all of them. A failure in any
            // one sends the whole batch to recordException and leaves bitmaps unchanged.
            Single.zip(assets.map {
                loadImageSingle(it.uri)
                    .subscribeOn(ioScheduler)
            }, Function<kotlin.Array<Any?>, List<Opt<Bitmap>>> { objects ->
                objects.filterIsInstance<Opt<Bitmap>>()
            })
        }
        loadedImages
            .map { imageBitmaps ->
                val bitmaps = mutableListOf<Bitmap>()
                // Empty Opts are skipped, so the list can be shorter than assets.
                imageBitmaps.forEach { opt ->
                    opt.valueOrNull?.let {
                        bitmaps.add(it)
                    }
                }
                bitmaps
            }
            .subscribe(Consumer { newBitmaps ->
                bitmaps = newBitmaps
                // Count comes from assets, not loaded bitmaps: four assets give three transitions.
                timeEvaluator.setTransitionCount(assets.size - 1)
                currentFilter?.setBitmaps(newBitmaps)
                currentFilter?.showImageAt(0)
            }, Consumer { recordException(it) })
            .addTo(disposables)
    }

    /**
     * Moves the time evaluator to the given playing time.
     */
    fun setPlayingTime(playingTime: Float) {
        timeEvaluator.seek(playingTime)
    }

    fun bind(
        configuration: SlideshowConfiguration,
        loadImage: (String) -> Single<Opt<Bitmap>>,
        onDurationUpdatedListener: (Float) -> Unit = {},
        onPlayingTimeUpdatedListener: (Float) -> Unit = {}
    ) {
        this.loadImage = loadImage
        this.durationListener = onDurationUpdatedListener
        playingTimeListener = onPlayingTimeUpdatedListener
        // The timer gets a fixed 0.3f value plus the current interval; its periodic callback is
        // onPeriodic.
        timeEvaluator = SlideshowTimer(
            0.3f,
            interval,
            configuration.assets.size - 1,
            onPeriodicListener = ::onPeriodic,
            onDurationUpdatedListener = { onDurationUpdatedListener(it) },
            onPlayingTimeUpdatedListener = { onPlayingTimeUpdatedListener(it) }
        )
        // A filter must exist before the setters below run, because an unchanged transitionEffect
        // returns early and keeps this one.
        val transition = SlideshowImagesFilter(transitionEffect, ::onBindFilter, timeEvaluator)
        gpuImageView.filter = transition
        currentFilter = transition

        // Marking this configuration as applied stops the first periodic tick from applying it
        // again.
        previousConfiguration = configuration
        this.configuration = configuration
        // Programmatically set the current values
        interval = configuration.interval
        transitionEffect = configuration.transitionEffect
        updateSlides(configuration.assets)
    }

    /**
     * Simply call [onPeriodic].
     * Could be called if any deferred update is needed.
     */
    fun refreshConfiguration() {
        onPeriodic()
    }

    fun pause() {
        // playing starts as true, so resume does nothing until pause has run once; both calls are
        // idempotent.
        if (playing.not()) return
        timeEvaluator.stop()
        renderHandler.cancelFrame()
        playing = false
    }

    fun resume() {
        if (playing) return
        timeEvaluator.start()
        renderHandler.requestFrame()
        playing = true
    }

    fun start() {
        timeEvaluator.start()
        // The loop's callback triggers a GPU render; requestFrame then schedules the first frame.
        renderHandler.start {
            gpuImageView.requestRender()
        }
        renderHandler.requestFrame()
        isStarted = true
    }

    fun release() {
        // Disposing cancels image loads still in flight so their results never reach a released
        // filter.
        disposables.dispose()
        currentFilter?.release()
        renderHandler.release()
        durationListener = null
        playingTimeListener = null
    }

    /**
     * Set the bitmap size to render the slide show view.
     */
    fun setCanvasSize(canvasSize: CBSize) {
        // An equal size keeps the existing bitmap; otherwise a new ARGB_8888 bitmap of that size
        // becomes the image.
        if (this.canvasSize == canvasSize) return

        this.canvasSize = canvasSize
        canvasBitmap = Bitmap.createBitmap(canvasSize.width, canvasSize.height, Bitmap.Config.ARGB_8888)
        gpuImageView.setImage(canvasBitmap)
    }

    fun setPendingConfiguration(configuration: SlideshowConfiguration) {
        // Only stored here; it takes effect on the next onPeriodic, from the timer or
        // refreshConfiguration.
        if (this.configuration == configuration) return
        previousConfiguration = this.configuration
        this.configuration = configuration
    }
}
