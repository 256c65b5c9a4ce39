/*
 * Keeps undo and redo stacks of brush strokes and mirrors them into LiveData. strokes exposes the
 * undo stack, while undoable and redoable report whether each stack is non-empty. Adding a stroke
 * empties the redo stack. Updates use setValue, so calls must come from the main thread.
 */
package com.garviria.renrenex.cutout.domain

import androidx.lifecycle.MutableLiveData

class StrokeHistory {
    val undoable = MutableLiveData(false)
    val redoable = MutableLiveData(false)
    val strokes = MutableLiveData<List<Drawing>>(listOf())

    private val undoStack = ArrayList<Drawing>()
    private val redoStack = ArrayList<Drawing>()

    fun redo() {
        val stroke = redoStack.removeLastOrNull() ?: return
        undoStack.add(stroke)
        publish()
    }

    fun clear() {
        undoStack.clear()
        redoStack.clear()
        strokes.value = undoStack

        undoable.value = false
        redoable.value = false
    }

    fun undo() {
        val stroke = undoStack.removeLastOrNull() ?: return
        redoStack.add(stroke)
        publish()
    }

    private fun publish() {
        // The same mutable list is published every time, so observers hold the live stack, not a
        // snapshot.
        strokes.value = undoStack
        undoable.value = undoStack.isNotEmpty()
        redoable.value = redoStack.isNotEmpty()
    }

    fun addStroke(stroke: Drawing) {
        undoStack.add(stroke)
        redoStack.clear()
        publish()
    }
}
