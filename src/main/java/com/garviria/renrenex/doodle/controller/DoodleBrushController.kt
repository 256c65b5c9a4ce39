/*
 * Turns gesture streams into DrawStrokeEvent streams for a doodle editor. Taps place the view's
 * fill at the tapped point, while drags build a stroke from throttled samples and add it to the
 * layer on release. Both transformers read the shared view and brushWidth, so view and the brush
 * size should be set before events arrive; with no view, events emit nothing. Drag handling keeps
 * state across events in currentStroke, inBounds, lastPoint and lastSampleTime, so DragBeginEvent
 * must come before DragDoingEvent and DragEndEvent. DragEndEvent resets that state for the next
 * stroke.
 */
package com.garviria.renrenex.doodle.controller

import android.graphics.PointF
import android.graphics.RectF
import app.brush.EditorProvider
import app.brush.Layer
import app.brush.Shape
import app.brush.Stroke
import com.garviria.renrenex.doodle.data.PointPathTuple
import com.garviria.util.debug.logDebugWithTag
import app.drawing.DrawStrokeEvent
import app.gesture.DragBeginEvent
import app.gesture.DragDoingEvent
import app.gesture.DragEndEvent
import app.gesture.GestureEvent
import app.gesture.TapEvent
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import kotlin.math.hypot
import logging.EventLogger
import ui.color.colorOf

/**
 * minPathSegmentLength and minPathSegmentInterval throttle drag sampling in isFarEnough;
 * minBrushSize and maxBrushSize bound the percent mapping in setBrushSizePercent.
 */
class DoodleBrushController(
    private val modelProvider: EditorProvider,
    private val minPathSegmentLength: Float,
    private val minPathSegmentInterval: Long,
    private val minBrushSize: Float,
    private val maxBrushSize: Float,
    private val iLogEvent: EventLogger
) {

    /**
     * Each read queries the clock again, so isFarEnough can see two slightly different times in
     * one call.
     */
    private val now: Long
        get() = System.currentTimeMillis()

    /**
     * While null, both transformers map every event to Observable.never(), so nothing is emitted.
     */
    var view: Shape? = null
    /**
     * Stays 0 until setBrushSizePercent runs, and every tap or drag start applies it to the view.
     */
    private var brushWidth: Float = 0f

    private val model: Layer
        get() = modelProvider.editor

    /**
     * Set on DragBeginEvent and cleared on DragEndEvent; a DragDoingEvent arriving while it is
     * null only yields DrawStrokeEvent.EMPTY.
     */
    private var currentStroke: Stroke? = null
    /**
     * Once set, it stays true for the rest of the drag, so one in-bounds sample is enough to
     * commit the stroke on release.
     */
    private var inBounds: Boolean = false

    private var lastSampleTime: Long = 0L
    private val pendingPoints = ArrayList<PointF>()
    private val lastPoint = PointF()
    private val tmpVector = FloatArray(2)

    // Extrapolates the first pending point from the last segment of the current stroke.
    private fun predictNextPoint(points: List<PointF>?) {
        // The list is changed in place: the predicted point overwrites points[0], and nothing is
        // returned.
        if (points == null || points.size < 2) return

        val pointCount = currentStroke!!.size()
        if (pointCount == 0) return

        val penSpan = currentStroke!!.getPoint(pointCount - 1)
        val penSpanPointCount: Int = penSpan.pointCount
        if (penSpanPointCount < 2) return

        val last = penSpan.getPointAt(penSpanPointCount - 1)
        val lastButOne = penSpan.getPointAt(penSpanPointCount - 2)

        val result = points[0]
        val vector = tmpVector
        vector[0] = last.x - lastButOne.x
        vector[1] = last.y - lastButOne.y
        // Linear extrapolation by one step: with lastButOne (0.4, 0.5) and last (0.5, 0.5), the
        // vector is (0.1, 0) and points[0] becomes (0.6, 0.5).
        result.set(last.x + vector[0], last.y + vector[1])
    }

    private fun isFarEnough(x: Float, y: Float): Boolean {
        // A sample must pass both the time check and the distance check. lastSampleTime and
        // lastPoint move only when a sample is accepted, so rejected moves do not reset the
        // baseline.
        if (now - lastSampleTime < minPathSegmentInterval) return false
        // A distance exactly equal to minPathSegmentLength is rejected. This check uses the raw
        // down-focus coordinates, not the stopPointer position that is later added to the stroke.
        if (hypot((x - lastPoint.x).toDouble(), (y - lastPoint.y).toDouble()) <= minPathSegmentLength) return false
        lastSampleTime = now
        lastPoint.set(x, y)
        return true
    }


    fun setBrushSizePercent(baseWidth: Float, value: Int) {
        // The percent is mapped linearly and then divided by baseWidth. For example, min 2, max
        // 22, value 50 and baseWidth 100 give (2 + 20 * 50 / 100) / 100 = 0.12.
        brushWidth = (minBrushSize + (maxBrushSize - minBrushSize) * value / 100) / baseWidth
        view?.scaled(brushWidth)
    }

    fun getTapTransformer(): ObservableTransformer<GestureEvent, DrawStrokeEvent> =
        ObservableTransformer { it.bindTapEvents() }

    fun getStrokeTransformer(): ObservableTransformer<GestureEvent, DrawStrokeEvent> =
        ObservableTransformer { it.bindStrokeEvents() }

    private fun Observable<GestureEvent>.bindTapEvents() =
        flatMap(
            mapper@{ event ->
                val view = view ?: return@mapper Observable.never()
                when (event) {
                    is TapEvent -> {
                        view.scaled(brushWidth)
                        val x: Float = event.x
                        val y: Float = event.y
                        // A tap outside the unit rectangle emits EMPTY and is not added to the
                        // layer.
                        if (!unitRect.contains(x, y)) {
                            return@mapper Observable.just(DrawStrokeEvent.EMPTY)
                        }
                        val fill = view.fill
                        fill.containsPoint(PointPathTuple(x, y))
                        model.addStroke(fill)
                        // The start and stop events are emitted in this order from a single tap.
                        return@mapper Observable.fromArray(
                            DrawStrokeEvent.forStart(fill),
                            DrawStrokeEvent.forStop(model.strokes, true)
                        )
                    }
                    else -> {
                        Observable.never()
                    }
                }
            }
        )

    private fun Observable<GestureEvent>.bindStrokeEvents() =
        flatMap(
            mapper@{ event ->
                val view = view ?: return@mapper Observable.never<DrawStrokeEvent>()
                when (event) {
                    is DragBeginEvent -> {
                        view.scaled(brushWidth)
                        val x: Float = event.startPointer.x
                        val y: Float = event.startPointer.y
                        // The view's fill becomes the stroke being built, and the later drag
                        // events append to it.
                        val fill = view.fill.also { currentStroke = it }
                        fill.containsPoint(PointPathTuple(x, y))

                        // Seeds the distance baseline with the raw down point so the first move is
                        // measured from where the drag began.
                        lastPoint.set(event.rawEvent.downFocusX, event.rawEvent.downFocusY)
                        pendingPoints.clear()
                        // Records whether the start point lies inside the unit rectangle; later
                        // samples can still set it.
                        inBounds = unitRect.contains(x, y)

                        return@mapper Observable.just(DrawStrokeEvent.forStart(fill))
                    }
                    is DragDoingEvent -> {
                        // Unaccepted moves still emit EMPTY, so each gesture event yields exactly
                        // one output event.
                        if (currentStroke == null || !isFarEnough(event.rawEvent.downFocusX, event.rawEvent.downFocusY)) {
                            return@mapper Observable.just(DrawStrokeEvent.EMPTY)
                        }
                        val x: Float = event.stopPointer.x
                        val y: Float = event.stopPointer.y
                        if (!inBounds) {
                            // Only accepted samples can bring the stroke into bounds.
                            inBounds = unitRect.contains(x, y)
                        }
                        if (debugEnabled) {
                            pendingPoints.add(PointF(x, y))
                            if (pendingPoints.size != 3) {
                                return@mapper Observable.just(DrawStrokeEvent.EMPTY)
                            }

                            currentStroke!!.run {
                                logDebugWithTag("DrawStrokeEvent.drawing()", "Doodle")

                                predictNextPoint(pendingPoints)

                                val index = size() - 1
                                containsPoint(PointPathTuple(pendingPoints))

                                pendingPoints.clear()

                                return@mapper Observable.just(
                                    DrawStrokeEvent.forDrawing(currentStroke!!, index)
                                )
                            }
                        }

                        currentStroke!!.run {
                            // The index is read before the new point is passed in, so it is the
                            // stroke's last index before this sample.
                            val index = size() - 1
                            containsPoint(PointPathTuple(x, y))

                            return@mapper Observable.just(
                                DrawStrokeEvent.forDrawing(currentStroke!!, index)
                            )
                        }
                    }
                    is DragEndEvent -> {
                        val event =
                            if (currentStroke != null && inBounds) {
                                val event =
                                    if (pendingPoints.isNotEmpty())
                                        currentStroke!!.run {
                                            val index = size() - 1
                                            containsPoint(PointPathTuple(pendingPoints))

                                            Observable.just(
                                                DrawStrokeEvent.forDrawing(currentStroke!!, index),
                                                DrawStrokeEvent.forStop(model.strokes, true)
                                            )
                                        }
                                    else
                                        Observable.just(
                                            DrawStrokeEvent.forStop(model.strokes, true)
                                        )

                                // The returned events are built before this call, so model.strokes
                                // is read before the stroke is added.
                                model.addStroke(currentStroke!!)

                                when {
                                    // Closed strokes are logged as erase actions; any other stroke
                                    // is logged as a draw action with its colour in hex.
                                    currentStroke!!.isClosed() -> {
                                        iLogEvent.logEvent("Doodle editor - erase")
                                    }
                                    else -> {
                                        iLogEvent.logEventWithParam("Doodle editor - draw", "color_hex", (currentStroke?.color ?: 0).colorOf().toHexString())
                                    }
                                }

                                event
                            } else {
                                Observable.just(
                                    DrawStrokeEvent.forStop(model.strokes, false)
                                )
                            }
                        // Resetting lastSampleTime to 0 means the time check passes on the first
                        // move of the next drag.
                        currentStroke = null
                        lastPoint.set(0f, 0f)
                        lastSampleTime = 0
                        inBounds = false
                        return@mapper event
                    }
                    else -> {
                        Observable.never<DrawStrokeEvent>()
                    }
                }
            }
        )

    companion object {

        private val debugEnabled = false

        // Android's RectF.contains includes the left and top edges but excludes the right and
        // bottom ones, so a point at x = 1.0 counts as outside.
        private val unitRect = RectF(0f, 0f, 1f, 1f)
    }
}
