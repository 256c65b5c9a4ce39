package com.garviria.renrenex.editor.widget

import collage.CollageScrap
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.util.debug.logDebugWithTag
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import java.util.Stack

/**
 * undo manager is responsible for cache the operate stack of each edit operation and redo operate stack
 * to show available undo and redo count to ui layer
 */
class UndoManager : CollageScrap {
    companion object

    /**
     * Cap on undo entries.
     */
    private val maxSize = 20

    private val completed = CompletableSubject.create()
    // operates could be undo
    val undoStack = Stack<CollageCommand>()
    // operates could be redo

    val redoStack = Stack<CollageCommand>()

    private val countSubject = BehaviorSubject.createDefault(Pair(0, 0))

    val countObservable: Observable<Pair<Int, Int>>
        get() = countSubject

    fun putCommand(command: CollageCommand) {
        // A new command drops the redo history. Past 20 entries the oldest is removed, so the 21st
        // push drops index 0.
        undoStack.push(command)
        redoStack.removeAllElements()
        if (undoStack.size > maxSize) {
            undoStack.removeAt(0)
        }
        countSubject.onNext(Pair(undoStack.size, redoStack.size))
        logDebugWithTag("putCommand - $command", "UndoWidget")
    }

    fun restoreStacks(undoList: List<CollageCommand>?, redoList: List<CollageCommand>?) {
        // Items are pushed in list order, so the last one ends on top. There is no size cap here,
        // and counts are not published until refreshCount or start.
        undoList?.forEach { undoStack.push(it) }
        redoList?.forEach { redoStack.push(it) }
    }

    fun refreshCount() = countSubject.onNext(Pair(undoStack.size, redoStack.size))

    override fun start() {
        // The pair is (undo count, redo count).
        countSubject.onNext(Pair(undoStack.size, redoStack.size))
    }

    override fun stop() {
        // No-op
    }
}
