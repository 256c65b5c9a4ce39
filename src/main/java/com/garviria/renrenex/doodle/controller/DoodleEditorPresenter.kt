/*
 * Connects a drawing canvas and a brush panel to a layer model through RxJava transformers that
 * the caller composes onto its own event streams. Gesture events are logged and filtered, then
 * split into stroke, tap and canvas-resize branches. The results pass through strokeHelper's
 * commit step and are split again by type, to update the undo button or the slider and picker
 * controls. The flags busy, loading and cleared, and the last slider size, are shared across these
 * chains and decide which events pass. Cancel and finish end by marshalling the layer into a cache
 * file whose path is handed to the panel.
 */
package com.garviria.renrenex.doodle.controller

import android.graphics.Color
import app.brush.BrushPanelView
import app.brush.DrawingCanvas
import app.brush.EditorProvider
import app.brush.Layer
import app.brush.Shape
import app.brush.Stroke
import com.garviria.renrenex.doodle.data.DoodleColorLoader
import com.garviria.renrenex.doodle.data.ShapeListBuilder
import com.garviria.reactive.util.ReactiveUtils
import com.garviria.util.ParcelUtils
import com.garviria.util.debug.logVerbose
import com.garviria.util.file.FileUtils
import app.drawing.DrawStrokeEvent
import app.drawing.Point2i
import app.gesture.DragEndEvent
import app.gesture.GestureEvent
import app.gesture.LifecycleEndEvent
import app.gesture.MultiTouchEndEvent
import app.gesture.MultiTouchStartEvent
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import logging.EventLogger
import progress.SeekBarProgressEvent
import result.LoadResult

/**
 * Exposes sketchModel as the EditorProvider editor; the minimum path and brush values are only
 * passed on to the brush controller.
 */
class DoodleEditorPresenter(
    private val sketchModel: Layer,
    private val editorView: BrushPanelView,
    private val sketchView: DrawingCanvas,
    minPathSegmentLength: Float,
    minPathSegmentInterval: Long,
    minBrushSize: Float, maxBrushSize: Float,
    private val cachePath: File,
    private val colorOptionSource: DoodleColorLoader,
    private val workerScheduler: Scheduler,
    private val uiScheduler: Scheduler,
    private val iLogEvent: EventLogger
) : EditorProvider {

    /**
     * Lazy, so the controller is built on first use with a fully constructed presenter; the lambda
     * captures the constructor-only limits.
     */
    private val sizeHelper: DoodleBrushController by lazy {
        DoodleBrushController(
            this,
            minPathSegmentLength,
            minPathSegmentInterval,
            minBrushSize, maxBrushSize,
            iLogEvent
        )
    }
    private val strokeHelper: Widget by lazy { Widget(this, workerScheduler, uiScheduler, iLogEvent) }
    /**
     * Filled by loadBrushOptions and indexed by getSizeSelectionTransformer, so a selection must
     * not arrive before the brushes load; each load appends without clearing first.
     */
    private val colorBrushes = ArrayList<Shape>()

    /**
     * Last size reported while the slider moves; reused when the canvas is resized and when a file
     * is exported.
     */
    private var strokeSize: Int = 0
    /**
     * While true, filterAndLogEvents drops every gesture; it is set by cancel and by the loading
     * state of a background load, and cleared when a loaded value arrives.
     */
    private val loading = AtomicBoolean(false)
    /**
     * Set by a clear and not reset in this class; cancel uses it to choose between exporting and
     * closing.
     */
    private val cleared = AtomicBoolean(false)
    /**
     * True from a multi-touch start until a multi-touch end, drag end or lifecycle end; it gates
     * only the stroke and tap branches, so resize events still pass.
     */
    private val busy = AtomicBoolean(false)

    private val resultTransformer = ObservableTransformer<Any, Any> { it.publishEvents() }
    private val eventTransformer =
        ObservableTransformer<DrawStrokeEvent, Any> { it.handleViewEvents() }
    private val canvasTransformer =
        ObservableTransformer<Point2i, Any> { it.observeBrushEvents() }
    private val logTransformer =
        ObservableTransformer<GestureEvent, GestureEvent> { it.logEvents() }
    private val canvasSizeTransformer =
        ObservableTransformer<GestureEvent, GestureEvent> { it.filterAndLogEvents() }
    private val doodleTransformer =
        ObservableTransformer<DrawStrokeEvent, DrawStrokeEvent> { it.applyStrokeEvents() }
    private val layerTransformer =
        ObservableTransformer<GestureEvent, Any> { it.mapCanvasResize() }
    private val brushTransformer =
        ObservableTransformer<List<Stroke>, Point2i> { it.observeStrokeChanges() }
    private val errorTransformer =
        ObservableTransformer<Any, LoadResult<Any>> { it.wrapResultsWithLoading() }
    private val loadingTransformer =
        ObservableTransformer<Any, Any> { it.handleColorEvents() }

    override val editor: Layer get() = sketchModel

    /**
     * Layer width times the canvas horizontal scale, truncated: a width of 800 at scale 0.5 gives
     * 400, the base for brush-size percentages.
     */
    private val scaledWidth: Int get() = (editor.width * sketchView.matrixOfTargetToParent.scaleX).toInt()

    init {
        // Sizes the canvas to the layer with a white fill before any stream is subscribed.
        sketchView.newCanvas(editor.width, editor.height, Color.WHITE)
    }

    fun getCanvasEventTransformer() =
        ObservableTransformer<GestureEvent, Any> { it.shareCanvasEvents() }

    /**
     * publish gives the three branches one shared upstream subscription, so each gesture reaches
     * stroke, tap and resize handling once. busy is read per event, so a multi-touch start stops
     * drawing immediately.
     */
    private fun Observable<GestureEvent>.shareCanvasEvents(): Observable<Any> {
        return compose(logTransformer)
            .compose(canvasSizeTransformer)
            .publish { sharedEvents ->
                Observable.mergeArray(
                    sharedEvents.filter { !busy.get() }
                        .compose(sizeHelper.getStrokeTransformer())
                        .compose(doodleTransformer),
                    sharedEvents.filter { !busy.get() }
                        .compose(sizeHelper.getTapTransformer())
                        .compose(doodleTransformer),
                    sharedEvents.compose(layerTransformer)
                )
                    .compose(strokeHelper.commitTransformer)
                    .compose(resultTransformer)
                    .compose(ReactiveUtils.defaultTransformer)
            }
    }

    /**
     * Builds the brush list from the loaded colors, then picks the brush whose colour matches,
     * ignoring the top bit. For example, 0xFF00FF00 and 0x7F00FF00 match, and with no match or
     * NO_COLOR index 2 is selected.
     */
    fun loadBrushOptions(color: Int, size: Int): Observable<Any> =
        colorOptionSource.observeDoodleColors()
            .map { colors ->
                val builder = ShapeListBuilder().start()
                for (i in colors.indices) {
                    builder.add(colors[i])
                }
                builder.build()
            }
            .map {
                colorBrushes.addAll(it)
                if (color != ShapeListBuilder.NO_COLOR) {
                    // Colors are compared without the top bit.
                    val c = color and Integer.MAX_VALUE
                    var selected = -1
                    for (i in colorBrushes.indices) {
                        if (c == (colorBrushes[i].sides and Integer.MAX_VALUE)) {
                            selected = i
                            break
                        }
                    }
                    if (selected >= 0) {
                        editorView.setBrushes(colorBrushes, selected)
                    } else {
                        editorView.setBrushes(colorBrushes, 2)
                    }
                } else {
                    editorView.setBrushes(colorBrushes, 2)
                }
                // Sizes outside 0..100 fall back to 20: 150 gives 20, while 0 and 100 are kept.
                if (size in 0..100) {
                    editorView.setBrushSize(size)
                } else {
                    editorView.setBrushSize(20)
                }
                ReactiveUtils.UNIT
            }
            .toObservable()
            .subscribeOn(uiScheduler)

    /**
     * Redraws the model's strokes on the UI scheduler, then runs the returned list through the
     * same commit and publish steps as gestures.
     */
    fun loadStrokes(): Observable<Any> =
        Observable.fromCallable { loadStrokesAndApply() }
            .subscribeOn(uiScheduler)
            .compose(strokeHelper.commitTransformer)
            .compose(resultTransformer)

    fun getStrokeLoadTransformer() = ObservableTransformer<Any, Any> {
        it.compose(strokeHelper.loadTransformer)
            .compose(brushTransformer)
            .compose(resultTransformer)
            .compose(ReactiveUtils.defaultTransformer)
    }

    /**
     * errorTransformer first emits a loading value, which blocks gestures and shows a message. A
     * successful set emits a cached value, which resets the panel and unblocks; a failure becomes
     * an error value that is shown.
     */
    fun getBackgroundTransformer() = ObservableTransformer<InputStream, Any> {
        it.observeOn(uiScheduler)
            .map { inputStream ->
                try {
                    sketchView.setBackground(inputStream)
                } finally {
                    // The stream is closed here whether or not the background is set.
                    inputStream.close()
                }
                ReactiveUtils.UNIT
            }
            .compose(errorTransformer)
            .compose(loadingTransformer)
    }

    /**
     * The position indexes colorBrushes; the chosen brush becomes the controller's view and
     * colours the panel background.
     */
    fun getSizeSelectionTransformer() = ObservableTransformer<Int, Any> {
        it.observeOn(uiScheduler)
            .map { position ->
                val brush = colorBrushes[position]
                sizeHelper.view = (brush)
                editorView.setBackgroundColor(brush.sides)
                ReactiveUtils.UNIT
            }
    }

    fun getClearTransformer() = ObservableTransformer<Boolean, Any> {
        // With switchMap, false maps to never, which also drops a clear still in flight; true
        // logs, marks the editor cleared and runs one clear through the redraw pipeline.
        it.switchMap { doit ->
            if (doit) {
                Observable.just(0)
                    .doOnNext {
                        iLogEvent.logEvent("Doodle editor - clear")
                        cleared.set(true)
                    }
                    .compose(strokeHelper.clearTransformer)
                    .compose(brushTransformer)
                    .compose(resultTransformer)
                    .compose(ReactiveUtils.defaultTransformer)
            } else {
                Observable.never<Any>()
            }
        }
    }


    /**
     * Events flagged as start are ignored. While the slider moves, the size and brush percentage
     * are updated, and for user moves the panel colour follows the brush or 0xFFFFFF without one.
     * On release, user moves are logged and loading is hidden.
     */
    fun getSizeChangeTransformer() = ObservableTransformer<SeekBarProgressEvent<Int>, Any> {
        it.map { progress ->
            val size = progress.value
            if (!progress.start) {
                if (progress.changing) {
                    strokeSize = size
                    sizeHelper.setBrushSizePercent(scaledWidth.toFloat(), size)
                    if (progress.fromUser) {
                        sizeHelper.view?.let {
                            editorView.setColor(it.sides)
                        } ?: editorView.setColor(0xFFFFFF)
                    }
                } else {
                    if (progress.fromUser) {
                        iLogEvent.logEventWithParam("Doodle editor - change stroke size", "size", "$size")
                    }
                    editorView.hideLoading()
                }
            }
            ReactiveUtils.UNIT
        }
    }

    /**
     * Acts only while the canvas reports no strokes; it blocks gestures and follows the stroke
     * count. Only a total of exactly 100 triggers an export (after a clear) or a close, and every
     * count is still emitted.
     */
    fun getCancelTransformer() = ObservableTransformer<Any, Int> {
        it.filter { !sketchView.hasStrokes() }
            .observeOn(uiScheduler)
            .flatMap {
                iLogEvent.logEvent("Doodle editor - cancel")
                loading.set(true)
                sketchView.observeStrokeCount()
                    .subscribeOn(uiScheduler)
            }
            .doOnNext { total ->
                if (total != null && total == 100) {
                    if (cleared.get()) {
                        val count = editor.strokeCount
                        val size = strokeSize
                        // Uses the last stroke's colour, or 0 for an empty layer: a count of 3
                        // reads getStroke(2).
                        val color = if (count > 0) editor.getStroke(count - 1).color else 0
                        exportDoodleFile(color, size)
                    } else {
                        editorView.close()
                    }
                }
            }
    }

    /**
     * Like cancel, but it logs on every count, does not set loading, and exports at 100 whether or
     * not a clear happened.
     */
    fun getFinishTransformer() = ObservableTransformer<Any, Int> {
        it.filter { !sketchView.hasStrokes() }
            .observeOn(uiScheduler)
            .flatMap {
                sketchView.observeStrokeCount()
            }
            .doOnNext { total ->
                iLogEvent.logEventWithParam(
                    "Doodle editor - finish doodle",
                    "stroke_count", "${editor.strokeCount}"
                )

                val count = editor.strokeCount
                val size = strokeSize
                val color = if (count > 0) editor.getStroke(count - 1).color else 0
                if (total != null && total == 100) {
                    exportDoodleFile(color, size)
                }
            }
    }

    fun getRedoTransformer() = ObservableTransformer<Any, Any> {
        it.compose(strokeHelper.saveTransformer)
            .compose(brushTransformer)
            .compose(resultTransformer)
            .compose(ReactiveUtils.defaultTransformer)
    }

    /**
     * Splits committed results by type; anything that is neither DrawStrokeEvent nor Point2i is
     * dropped here.
     */
    private fun Observable<Any>.publishEvents(): Observable<Any> =
        publish { sharedEvents ->
            Observable.mergeArray(
                sharedEvents.ofType(DrawStrokeEvent::class.java).compose(eventTransformer),
                sharedEvents.ofType(Point2i::class.java).compose(canvasTransformer)
            )
        }

    private fun Observable<GestureEvent>.logEvents() = map { event ->
        logVerbose(
            String.format(Locale.ENGLISH, "==> %s", event),
            tag = "Doodle"
        )
        event
    }

    private fun Observable<DrawStrokeEvent>.handleViewEvents(): Observable<Any> =
        observeOn(uiScheduler).map { ev ->
            editorView.setUndoEnabled(ev.drawing)
            ev
        }

    /**
     * Starting and drawing events both insert their first stroke at ev.from; any other event
     * removes the model's strokes from the view.
     */
    private fun Observable<DrawStrokeEvent>.applyStrokeEvents(): Observable<DrawStrokeEvent> =
        map { ev ->
            if (ev.justStart) {
                sketchView.insertStroke(ev.strokes[0], ev.from)
            } else if (ev.drawing) {
                sketchView.insertStroke(ev.strokes[0], ev.from)
            } else {
                sketchView.removeStrokes(editor.strokes)
            }
            ev
        }

    /**
     * Gestures are dropped while loading or while the canvas has strokes; busy changes only for
     * events that pass this filter.
     */
    private fun Observable<GestureEvent>.filterAndLogEvents(): Observable<GestureEvent> =
        filter { !loading.get() && !sketchView.hasStrokes() }
            .doOnNext { ev ->
                when {
                    ev is MultiTouchStartEvent -> busy.set(true)
                    ev is MultiTouchEndEvent -> busy.set(false)
                    ev is DragEndEvent -> busy.set(false)
                    ev is LifecycleEndEvent -> busy.set(false)
                }
            }

    /**
     * At the end of a pinch, the brush size is recomputed against the new scale from the saved
     * slider size and the strokes are redrawn.
     */
    private fun Observable<GestureEvent>.mapCanvasResize() = map { ev ->
        when (ev) {
            is MultiTouchEndEvent -> {
                iLogEvent.logEvent("Doodle editor - change canvas size")
                sizeHelper.setBrushSizePercent(scaledWidth.toFloat(), strokeSize)
                sketchView.replaceStrokes(editor.strokes)
                Unit
            }
            else -> ReactiveUtils.UNIT
        }
    }

    /**
     * Rebuilds the view from the emitted strokes, takes out those still in the model, and reports
     * strokeHelper's current position.
     */
    private fun Observable<List<Stroke>>.observeStrokeChanges(): Observable<Point2i> =
        observeOn(uiScheduler).map { strokes ->
            sketchView.clear()
            sketchView.addStrokes(strokes)
            sketchView.removeStrokes(editor.strokes)
            Point2i.of(strokeHelper.currentX(), strokeHelper.currentY())
        }

    /**
     * (0,0) disables both controls. Otherwise both are enabled, with the second flag set by the
     * sign of x or y, and both visibilities follow x: (3,0) makes both visible with the picker's
     * second flag false.
     */
    private fun Observable<Point2i>.observeBrushEvents(): Observable<Any> =
        observeOn(uiScheduler).map { ev ->
            if (ev.y == 0 && ev.x == 0) {
                editorView.setSizeSliderState(false, false)
                editorView.setColorPickerState(false, false)
            } else {
                editorView.setSizeSliderState(true, ev.x > 0)
                editorView.setColorPickerState(true, ev.y > 0)
            }
            editorView.setSizeSliderVisible(ev.x > 0)
            editorView.setColorPickerVisible(ev.x > 0)
            ev
        }

    /**
     * Maps each LoadResult state onto the panel and the loading flag; other values are filtered
     * out by type.
     */
    private fun Observable<Any>.handleColorEvents() =
        ofType(LoadResult::class.java)
            .observeOn(uiScheduler)
            .map { vm ->
                when {
                    vm.hasValue -> {
                        loading.set(true)
                        editorView.showMessage("Loading...")
                    }
                    vm.hasCachedValue -> {
                        loading.set(false)
                        editorView.reset()
                    }
                    else -> {
                        editorView.reset()
                        editorView.showError(vm.error)
                    }
                }
                ReactiveUtils.UNIT
            }
            .compose(ReactiveUtils.defaultTransformer)

    /**
     * Starts with a loading value and wraps each item as cached. An error becomes a final error
     * value, after which the stream completes.
     */
    private fun Observable<Any>.wrapResultsWithLoading(): Observable<LoadResult<Any>> =
        map { LoadResult.forCachedValue<Any>(it) }
            .onErrorReturn { throwable -> LoadResult.forError<Any>(throwable) }
            .startWith(LoadResult.forValue(ReactiveUtils.UNIT))

    /**
     * Marshals the editor into a new random-named .json file under cachePath; only a successful
     * write passes its absolute path to the preview with the colour and size.
     */
    private fun exportDoodleFile(color: Int, size: Int) {
        editor.clone()
        val data = ParcelUtils.marshall(editor)
        val output = File(cachePath, UUID.randomUUID().toString() + ".json")
        // A write failure is printed and shown, and the path is not passed on.
        try {
            FileUtils.writeBytes(output, data)
        } catch (e: IOException) {
            e.printStackTrace()
            editorView.showError(e)
            return
        }

        val absPath = output.absolutePath
        editorView.setBrushPreview(absPath, color, size)
    }

    /**
     * Replaces the canvas contents with the model's strokes and returns the same list for the
     * commit step.
     */
    private fun loadStrokesAndApply(): List<Stroke> {
        val list = sketchModel.strokes
        sketchView.clear()
        sketchView.addStrokes(list)
        return list
    }

    companion object
}
