/*
 * Base presenter that merges each applied command into one held CollageCommand, starting from a
 * ComboCommand, and completes its stop signal on stop.
 */
package com.garviria.renrenex.editor.protocol

import presenter.Presenter
import io.reactivex.subjects.CompletableSubject
import com.garviria.util.rxutil.ValueSubject

abstract class CommandController : Presenter {

    val commands = ValueSubject<CollageCommand>(ComboCommand())

    val stopSignal = CompletableSubject.create()

    fun stopSignal(): CompletableSubject = stopSignal

    fun applyCommand(command: CollageCommand) {
        // Replaces the held value with the result of merging the new command into it.
        commands.update { it.merge(command) }
    }

    override fun stop() {
        stopSignal.onComplete()
    }
}
