/*
 * Feeds synthetic drag gestures through the doodle brush controller and a Widget into a 600×600
 * SketchModel. It checks which strokes are kept and how the load and save transformers move the
 * stroke count. It also round-trips a sketch scrap through the versioned collage Gson. The
 * provider hands the shared model to both the brush and the Widget, and both run on trampoline
 * schedulers, so each blockingSubscribe finishes all of its work before the next assertion.
 */
package com.garviria.renrenex.doodle

import android.app.Application
import android.graphics.Color
import android.graphics.PointF
import app.brush.EditorProvider
import app.brush.Layer
import app.gesture.DragBeginEvent
import app.gesture.DragDoingEvent
import app.gesture.DragEndEvent
import app.gesture.GestureEvent
import app.gesture.Pointer
import com.garviria.renrenex.doodle.controller.DoodleBrushController
import com.garviria.renrenex.doodle.controller.Widget
import com.garviria.renrenex.doodle.data.EraserStroke
import com.garviria.renrenex.doodle.data.PenStroke
import com.garviria.renrenex.doodle.data.PointPathTuple
import com.garviria.renrenex.doodle.data.ShapeListBuilder
import com.garviria.renrenex.doodle.data.SketchModel
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.model.gson.CollageRoot
import gesture.ShadowMotionEvent
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import logging.EventLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin

/** The doodle's stroke rules: a drag that never touches the canvas is dropped; undo and redo step through kept strokes; saved strokes read back as they were. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DoodleStrokeRulesTest {
    /**
     * Koin must be running because the EventLogger is taken from it.
     */
    @Before
    fun setUp() = AppKoin.start(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = AppKoin.stop()

    /**
     * Each test gets a new instance, so every test starts from an empty 600×600 model.
     */
    private val model = SketchModel("s", 600, 600)
    private val provider = object : EditorProvider {
        override val editor: Layer = model
    }

    /** A drag through the given unit points; the raw events carry them in pixels of the 600-wide canvas. */
    private fun drag(vararg points: Pair<Float, Float>): Observable<GestureEvent> {
        // Raw events carry pixel coordinates: (0.1, 0.4) becomes (60, 240).
        val raw = points.map { ShadowMotionEvent(2, floatArrayOf(it.first * 600), floatArrayOf(it.second * 600)) }
        val pointers = points.map { Pointer(it.first, it.second) }
        // Builds one begin event, a doing event for each later point (each carrying the first
        // pointer and the current one), and one end event.
        return Observable.fromIterable(
            listOf<GestureEvent>(DragBeginEvent(raw[0], null, null, pointers[0])) +
                (1 until points.size).map { DragDoingEvent(raw[it], null, null, pointers[0], pointers[it]) } +
                DragEndEvent(raw.last(), null, null, pointers[0], pointers.last())
        )
    }

    @Test
    fun aDragOffTheCanvasIsDroppedAndUndoRedoStepThroughKeptStrokes() {
        val logger = GlobalContext.get().get<EventLogger>()
        val brush = DoodleBrushController(provider, 0f, 0L, 10f, 10f, logger).apply {
            // The first shape the builder makes for red is the brush's view.
            view = ShapeListBuilder().start().add(Color.RED).build()[0]
            // 50 % brush size, relative to the 600-wide canvas.
            setBrushSizePercent(600f, 50)
        }
        val history = Widget(provider, Schedulers.trampoline(), Schedulers.trampoline(), logger)
        // The brush turns the gestures into a stroke, and the Widget's commit transformer adds it
        // to the model.
        fun draw(stroke: Observable<GestureEvent>) =
            stroke.compose(brush.getStrokeTransformer()).compose(history.commitTransformer).blockingSubscribe()

        draw(drag(0.1f to 0.1f, 0.3f to 0.4f))
        // Both points have x above 1, outside the canvas, so this stroke is not kept and the count
        // stays 1.
        draw(drag(1.2f to 0.5f, 1.5f to 0.9f))
        assertEquals(1, model.strokeCount)
        draw(drag(0.5f to 0.5f, 0.8f to 0.8f))
        assertEquals(2, model.strokeCount)
        // Index 1 is the third drag, because the off-canvas drag left no stroke.
        assertEquals(Color.RED, model.getStroke(1).color)

        // The load transformer takes the model back to one stroke, and its first point is still
        // the first drag's start at x 0.1.
        Observable.just<Any>(Unit).compose(history.loadTransformer).blockingSubscribe()
        assertEquals(1, model.strokeCount)
        assertEquals(0.1f, model.getStroke(0).points[0].getPointAt(0).x)
        // The save transformer brings back the second kept stroke, whose first point is x 0.5.
        Observable.just<Any>(Unit).compose(history.saveTransformer).blockingSubscribe()
        assertEquals(2, model.strokeCount)
        assertEquals(0.5f, model.getStroke(1).points[0].getPointAt(0).x)
    }

    /** A collage's sketch is saved as JSON and read back with its pen and eraser strokes as they were. */
    @Test
    fun aSavedSketchReadsItsPenAndEraserStrokesBack() {
        // Each built shape is scaled to width 0.02 and its fill taken. The first two become the
        // pen and the eraser.
        val (pen, eraser) = ShapeListBuilder().start().add(Color.RED).build().map { it.scaled(0.02f).fill }
        pen.addPoint(PointPathTuple(0.1f, 0.2f))
        eraser.addPoint(PointPathTuple(0.3f, 0.4f))
        val scrap = PCSketchScrapModel().apply { sketch = SketchModel("s", 600, 600, listOf(pen, eraser)) }
        val gson = CollageRoot.versionedTypeAdapterGson(CollageRoot.STRUCT_DEFAULT_VERSION)

        // Written and read as BaseScrapModel, so the subtype must be restored from the JSON itself
        // for the cast to succeed.
        val read = gson.fromJson(gson.toJson(scrap, BaseScrapModel::class.java), BaseScrapModel::class.java) as PCSketchScrapModel
        val strokes = read.sketch!!.strokes
        assertEquals(listOf(PenStroke::class.java, EraserStroke::class.java), strokes.map { it.javaClass })
        assertEquals(Color.RED, strokes[0].color)
        // The width survives as the 0.02 given to scaled.
        assertEquals(0.02f, strokes[0].width)
        assertEquals(PointF(0.3f, 0.4f), strokes[1].getPoint(0).getPointAt(0))
    }
}
