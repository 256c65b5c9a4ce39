package com.garviria.renrenex.collageview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import com.garviria.common.CBPointF
import com.garviria.common.CBSize
import com.garviria.renrenex.collageview.grid.GuideLineRenderer
import com.garviria.renrenex.collageview.native_.CollageScaleState
import com.garviria.renrenex.collageview.native_.NativeScrapView
import com.garviria.renrenex.collageview.native_.PlaybackControls
import com.garviria.renrenex.editor.gesture.HitTester
import com.garviria.renrenex.editor.protocol.GestureHandler
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.CollageBackgroundPresenter
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.protocol.ToolStateHolder
import com.garviria.renrenex.editor.widget.MagicDotSensePresenter
import com.garviria.renrenex.editor.widget.StickerPinController
import com.garviria.renrenex.editor.widget.TextHandleBarPresenter
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.touch.CBTouch
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import com.garviria.renrenex.google_beta.R

/**
 * The collage canvas of the editor and of the previews. It draws the grid slots and the scrap
 * views in collage units scaled to the view, hosts the native scrap views and the overlay views,
 * and turns its touches into gesture streams, in collage units, for the current dispatcher.
 */
class CollageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Width of the collage canvas, in collage units; 0 until setCollageSize. */
    var collageWidth: Int = 0
        private set

    /** Height of the collage canvas, in collage units; 0 until setCollageSize. */
    var collageHeight: Int = 0
        private set

    /** The view size and the view-to-canvas scale, shared with the overlay views. */
    val collageViewWidget = CollageScaleState()

    /** The view-to-canvas scale; no value until both the view and the collage have a size. */
    val viewScale: BehaviorSubject<Float> = BehaviorSubject.create()

    /** Emits when a scrap starts or stops loading. */
    val loadingStateChanged: PublishSubject<Unit> = PublishSubject.create()

    /**
     * What the view is used for: editing, or one of the previews.
     */
    @set:JvmName("assignUseCase")
    var useCase: CollageViewMode = CollageViewMode.DrasaLor
        set(value) {
            field = value
            isAnimatedImagePlaying = value.enableAnimatedImagePlayback
            applyPlayback()
            invalidate()
        }

    fun setUseCase(mode: CollageViewMode) {
        useCase = mode
    }

    /** The collage the view shows, when it is given as a widget (the previews). */
    @set:JvmName("assignCollageWidget")
    var collageWidget: CollageWidgetPresenter? = null
        set(value) {
            field = value
            invalidate()
        }

    fun setCollageWidget(widget: CollageWidgetPresenter) {
        collageWidget = widget
    }

    /** Whether videos and animations play; starts off when the use case pauses on start. */
    var isPlaying: Boolean = !useCase.shouldPauseOnStart
        set(value) {
            field = value
            applyPlayback()
            invalidate()
        }

    /** Same as [isPlaying], under the name the share preview uses. */
    @get:JvmName("playingState")
    @set:JvmName("assignPlaying")
    var playing: Boolean
        get() = isPlaying
        set(value) {
            isPlaying = value
        }

    /** Whether animated images (GIF, WebP) run; false while paused. */
    var isAnimatedImagePlaying: Boolean = useCase.enableAnimatedImagePlayback
        private set

    /** True when a scrap holds a video, a slideshow or an animated image. */
    val hasAnimatedContent: Boolean
        get() = nativeScraps.values.any { it is PlaybackControls } ||
            scrapViews.values.any { it is PlaybackControls || (it is AnimatedScrapView<*> && it.isAnimated) }

    private val scrapViews = LinkedHashMap<String, ScrapView<*>>()
    private val scrapSubscriptions = HashMap<String, Disposable>()
    private val nativeScraps = LinkedHashMap<String, NativeScrapView>()
    private var sortedScrapViews: List<ScrapView<*>> = emptyList()

    private var gridViews: List<GuideLineRenderer> = emptyList()

    private var textHandleBar: TextHandleBarHighlight? = null
    private var magicDotView: MagicDotView? = null
    private var stickerPinView: StickerPinView? = null
    private var contextMenuHintView: ContextMenuHintView? = null
    private var backgroundView: BackgroundView? = null
    private var backgroundSubscription: Disposable? = null

    /** The editor whose widgets the touches hit (see [withTargets]); null in the previews. */
    var drasaLorWidget: DrasaLorWidget? = null

    private var gestureDispatcher: GestureHandler? = null
    private var widgetEnabled: Boolean = true
    private val motionEvents = PublishSubject.create<MotionEvent>()
    private val gestures: Observable<Observable<CTouchEvent>> =
        CBTouch.gesturesFromMotionEvents(motionEvents)
            .map { gesture -> gesture.map(::toCollageUnits).map(::withTargets).cache() }
            .share()

    private val disposables = CompositeDisposable()

    init {
        setWillNotDraw(false)
        clipChildren = false
    }

    /** Whether the view's own widgets (the overlays) take touches. */
    val isWidgetEnabled: Boolean
        get() = widgetEnabled

    fun setWidgetEnabled(enabled: Boolean) {
        widgetEnabled = enabled
    }

    /**
     * Replaces the gesture dispatcher: the previous one stops, the new one gets the gesture streams.
     */
    fun setGestureDispatcher(dispatcher: GestureHandler) {
        gestureDispatcher?.stop()
        gestureDispatcher = dispatcher
        dispatcher.handleGestures(gestures)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!useCase.enableTouch || gestureDispatcher == null) return super.onTouchEvent(event)
        motionEvents.onNext(event)
        return true
    }

    private fun toCollageUnits(event: CTouchEvent): CTouchEvent {
        val scale = viewScale.value ?: return event
        if (scale == 0f) return event
        return event.copy(touches = event.touches.map { touch ->
            touch.copy(point = CBPointF(touch.point.x / scale, touch.point.y / scale))
        })
    }

    /**
     * Gives each touch the editor's widgets under it, in [HitTester] order: the gesture streams
     * read what a touch hit from its targets. Cached per gesture, so each event is hit-tested once.
     */
    private fun withTargets(event: CTouchEvent): CTouchEvent {
        val editor = drasaLorWidget ?: return event
        return event.copy(touches = event.touches.map { touch ->
            touch.copy(targets = HitTester.findTouchedWidgets(touch.point.x, touch.point.y, editor))
        })
    }

    /**
     * Sets the size of the collage canvas, in collage units, and rescales the view to it.
     */
    fun setCollageSize(width: Int, height: Int) {
        collageWidth = width
        collageHeight = height
        updateScale()
        requestLayout()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        collageViewWidget.sizeSubject.onNext(CBSize(w, h))
        updateScale()
    }

    /**
     * Same ratio as CollageScaleState.observeWidget: (view width + 1) / canvas width.
     */
    private fun updateScale() {
        if (collageWidth <= 0 || width <= 0) return
        val scale = (width + 1) / collageWidth.toFloat()
        collageViewWidget.scaleRelay.accept(scale)
        viewScale.onNext(scale)
        sortedScrapViews.forEach { (it as? CollageScrapRenderer<*>)?.updateMatrices() }
    }

    fun addScrapView(scrapView: ScrapView<*>) {
        val id = scrapView.id
        if (scrapViews[id] === scrapView) return
        removeScrapById(id)
        scrapViews[id] = scrapView
        scrapSubscriptions[id] = scrapView.changeSubject.subscribe { postInvalidate() }
        scrapView.onAttached()
        updateScrapViews()
    }

    fun addNativeScrap(nativeScrap: NativeScrapView) {
        val id = nativeScrap.scrapId
        nativeScraps.remove(id)?.let { old -> detachNative(old) }
        nativeScraps[id] = nativeScrap
        val view = nativeScrap as View
        if (view.parent == null) addView(view)
        nativeScrap.onAttach()
        applyPlayback(nativeScrap)
        invalidate()
    }

    fun findScrapById(scrapId: String): ScrapView<*>? = scrapViews[scrapId]

    fun findNativeScrapById(scrapId: String): NativeScrapView? = nativeScraps[scrapId]

    fun removeScrapById(scrapId: String) {
        scrapViews.remove(scrapId)?.let { scrapView ->
            scrapSubscriptions.remove(scrapId)?.dispose()
            scrapView.onDetached()
        }
        nativeScraps.remove(scrapId)?.let { detachNative(it) }
        updateScrapViews()
    }

    private fun detachNative(nativeScrap: NativeScrapView) {
        nativeScrap.onDetach()
        nativeScrap.release()
        removeView(nativeScrap as View)
    }

    /**
     * Re-sorts the scrap views by z and redraws; the native views follow the same order.
     */
    fun updateScrapViews() {
        sortedScrapViews = scrapViews.values.sortedBy { zOf(it) }
        nativeScraps.values
            .sortedBy { zOf(it.scrapView) }
            .forEach { (it as View).z = zOf(it.scrapView).toFloat() }
        invalidate()
    }

    private fun zOf(scrapView: ScrapView<*>?): Int =
        (scrapView as? CollageScrapRenderer<*>)?.zIndex ?: 0

    /**
     * Replaces the grid slot overlays.
     */
    fun addGridViews(grids: List<GuideLineRenderer>) {
        gridViews.forEach {
            it.stop()
            it.view = null
        }
        gridViews = grids
        grids.forEach {
            it.view = this
            it.start()
        }
        invalidate()
    }

    /** Asks for a redraw from any thread. */
    fun requestRedraw() {
        postInvalidate()
    }

    /** True while a scrap is still loading. */
    fun hasChanges(): Boolean = scrapViews.values.any { it.isLoaded }

    /**
     * Emits whether scraps are still loading, now and whenever a scrap's loading state changes.
     */
    fun observeAnimatable(): Observable<Boolean> =
        loadingStateChanged
            .startWith(Unit)
            .map { hasChanges() }
            .distinctUntilChanged()

    fun pauseAnimations() {
        isAnimatedImagePlaying = false
        applyPlayback()
        scrapViews.values.filterIsInstance<TextScrapRenderer>().forEach { it.markForceRender() }
        invalidate()
    }

    fun resumeAnimations() {
        isAnimatedImagePlaying = useCase.enableAnimatedImagePlayback
        applyPlayback()
        invalidate()
    }

    private fun applyPlayback() {
        nativeScraps.values.forEach(::applyPlayback)
        scrapViews.values.forEach { if (it is PlaybackControls) applyPlayback(it) }
    }

    private fun applyPlayback(target: Any) {
        if (target !is PlaybackControls) return
        target.enablePlayback = useCase.enableVideoPlayback
        target.shouldPauseOnStart = useCase.shouldPauseOnStart
        target.setPlaying(isPlaying && isAnimatedImagePlaying)
    }

    /**
     * Shows the text handle bar highlight of the text toolbar.
     */
    fun attachPreview(textHandleBarWidget: TextHandleBarPresenter) {
        if (textHandleBar == null) {
            textHandleBar = TextHandleBarHighlight(context).also { highlight ->
                highlight.bindTextHandleBar(textHandleBarWidget)
                disposables.add(highlight.visibilityChanges.subscribe { postInvalidate() })
            }
        }
        invalidate()
    }

    /**
     * Shows the magic dot of the selected text.
     */
    fun attachTextView(magicDotWidget: MagicDotSensePresenter) {
        if (magicDotView == null) {
            magicDotView = MagicDotView(context).also { view ->
                view.bind(collageViewWidget, magicDotWidget)
                addView(view)
            }
        }
    }

    /**
     * Shows the pin of a locked sticker.
     */
    fun attachPinWidget(stickerPinWidget: StickerPinController) {
        if (stickerPinView == null) {
            stickerPinView = StickerPinView(context).also { view ->
                val drawable = AppCompatResources.getDrawable(context, R.drawable.view_sticker_pin)!!
                view.bind(collageViewWidget, stickerPinWidget, drawable)
                addView(view)
            }
        }
    }

    /**
     * Shows the context menu hint of the scrap copied for pasting.
     */
    fun attachBorder(contextMenuHintWidget: ToolStateHolder) {
        if (contextMenuHintView == null) {
            contextMenuHintView = ContextMenuHintView(context).also { view ->
                val drawable = AppCompatResources.getDrawable(context, R.drawable.view_context_menu_hint)!!
                view.bind(collageViewWidget, contextMenuHintWidget, drawable)
                addView(view)
            }
        }
    }

    /**
     * Shows the collage's background under the scraps, loaded as the editor loads its images (each load
     * keeps a backup copy in the collage's folder).
     */
    fun attachBackground(backgroundWidget: CollageBackgroundPresenter, resourcerManager: ResourcerManager) {
        backgroundView?.release()
        backgroundSubscription?.dispose()
        backgroundView = BackgroundView(context, backgroundWidget, renderMode = RenderMode.Default).also { view ->
            backgroundSubscription = view.redrawSubject.subscribe { postInvalidate() }
            view.setResourcer(resourcerManager)
            view.bind()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val scale = viewScale.value ?: return
        val checkPoint = canvas.save()
        try {
            canvas.scale(scale, scale)
            backgroundView?.draw(canvas)
            drawScraps(canvas, forOutput = useCase.drawForOutput)
            if (!useCase.drawForOutput) {
                gridViews.forEach { it.drawAll(canvas) }
            }
        } finally {
            canvas.restoreToCount(checkPoint)
        }
        textHandleBar?.draw(canvas)
    }

    /**
     * Draws the scraps in collage units onto [canvas], as they are saved (for thumbnails).
     */
    fun drawCollage(canvas: Canvas) {
        drawScraps(canvas, forOutput = true)
    }

    private fun drawScraps(canvas: Canvas, forOutput: Boolean) {
        for (scrapView in sortedScrapViews) {
            (scrapView as? CollageScrapRenderer<*>)?.ensureRendered()
            when {
                forOutput -> scrapView.draw(canvas)
                scrapView is CollageScrapRenderer<*> -> scrapView.drawContent(canvas)
                else -> scrapView.drawBelow(canvas)
            }
        }
    }

    /**
     * Detaches every scrap and overlay; the view can show another collage afterwards.
     */
    fun destroyCollage() {
        gestureDispatcher?.stop()
        gestureDispatcher = null
        scrapViews.keys.toList().forEach(::removeScrapById)
        nativeScraps.keys.toList().forEach(::removeScrapById)
        addGridViews(emptyList())
        listOfNotNull<View>(magicDotView, stickerPinView, contextMenuHintView).forEach { removeView(it) }
        magicDotView = null
        stickerPinView = null
        contextMenuHintView = null
        textHandleBar = null
        backgroundView?.release()
        backgroundSubscription?.dispose()
        backgroundSubscription = null
        backgroundView = null
        collageWidget = null
        invalidate()
    }

    fun onPause() {
        pauseAnimations()
    }

    fun onResume() {
        resumeAnimations()
    }

    fun onDestroy() {
        destroyCollage()
        collageViewWidget.clearDisposables()
        disposables.clear()
    }
}
