package com.garviria.renrenex.doodle.controller

import app.brush.EditorProvider
import app.brush.Stroke
import app.drawing.DrawStrokeEvent
import app.drawing.Point2i
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import logging.EventLogger

/**
 * The sketch's undo history. Each change of the model's strokes (a kept stroke, a clear) pushes the
 * strokes it had before; undo and redo move the model between those states. Every change reports
 * Point2i(undo steps, redo steps).
 */
class Widget(
    private val modelProvider: EditorProvider,
    workerScheduler: Scheduler,
    private val uiScheduler: Scheduler,
    iLogEvent: EventLogger
) {
    private val undoStates = ArrayList<List<Stroke>>()
    private val redoStates = ArrayList<List<Stroke>>()
    private var current: List<Stroke> = emptyList()

    fun currentX(): Int = undoStates.size

    fun currentY(): Int = redoStates.size

    /** A loaded stroke list starts the history; a stop event that changed the model is one step. */
    val commitTransformer = ObservableTransformer<Any, Any> { upstream ->
        upstream.concatMap { item ->
            when {
                item is List<*> -> {
                    undoStates.clear()
                    redoStates.clear()
                    current = ArrayList(modelProvider.editor.strokes)
                    Observable.just(item, Point2i.of(currentX(), currentY()))
                }
                item is DrawStrokeEvent && item.isModelChanged -> {
                    push(ArrayList(modelProvider.editor.strokes))
                    Observable.just(item, Point2i.of(currentX(), currentY()))
                }
                else -> Observable.just(item)
            }
        }
    }

    /** Undo: the model goes back to the state before the last change. */
    val loadTransformer = ObservableTransformer<Any, List<Stroke>> { upstream ->
        upstream.observeOn(uiScheduler)
            .filter { undoStates.isNotEmpty() }
            .map {
                redoStates.add(current)
                restore(undoStates.removeAt(undoStates.size - 1))
            }
    }

    /** Redo: the model takes the state that the last undo left. */
    val saveTransformer = ObservableTransformer<Any, List<Stroke>> { upstream ->
        upstream.observeOn(uiScheduler)
            .filter { redoStates.isNotEmpty() }
            .map {
                undoStates.add(current)
                restore(redoStates.removeAt(redoStates.size - 1))
            }
    }

    /** Clear: the model loses all its strokes, as one undoable step. */
    val clearTransformer = ObservableTransformer<Int, List<Stroke>> { upstream ->
        upstream.observeOn(uiScheduler)
            .map {
                push(emptyList())
                modelProvider.editor.setStrokes(current)
                current
            }
    }

    private fun push(state: List<Stroke>) {
        undoStates.add(current)
        redoStates.clear()
        current = state
    }

    private fun restore(state: List<Stroke>): List<Stroke> {
        current = state
        modelProvider.editor.setStrokes(state)
        return state
    }
}
