/*
 * Keeps the collage's undo and redo history by watching manipulators being added to and removed
 * from the widget. When a SessionMarker is added, a SessionCommand is built from the collage. When
 * the marker is removed, that command is finished and stored as a single entry. Outside a session,
 * each other manipulator's non-empty command is stored when that manipulator is removed. undo and
 * redo move a command between the two stacks and apply it to the collage, while isApplying reports
 * true. scribe writes both stacks, and restore reads them back as ComboCommands into a manipulator
 * that is not yet started.
 */
package com.garviria.renrenex.editor.manipulator

import com.garviria.renrenex.editor.commands.SessionCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.IScribeReader
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.SessionMarker
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.UndoManager
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.subscribeUntilWithErrors

class UndoManipulator(
    private val drasaLorWidget: DrasaLorWidget
) : CommandController(), Scribable {

    /**
     * Non-null only between a marker being added and being removed.
     */
    private var sessionCommand: SessionCommand? = null
    /**
     * Checked by the filter in recordCommands, so removals during a session are not recorded one
     * by one.
     */
    private var sessionActive = false

    /**
     * Taken once at construction; sessions, undo and redo all act on this same collage.
     */
    private val collage = drasaLorWidget.collage

    /**
     * True while an undo or redo is being applied.
     */
    private var applying = false

    val isApplying get() = applying

    val history = UndoManager()

    /**
     * Records the command of every manipulator that finishes (is removed), except this
     * manipulator's own and session markers, but only while no session is open; during a session
     * the session command captures the changes instead. A manipulator's command is complete only
     * once it has finished, so it is read at removal.
     */
    private fun recordCommands() =
        drasaLorWidget.manipulators.observeRemoved()
            .filter { it.javaClass.name != this@UndoManipulator.javaClass.name }
            .filter { it !is SessionMarker }
            .filter { !sessionActive }
            .subscribeUntilWithErrors(stopSignal) { command ->

                val collageCommand = command.commands.value
                // Skipping empty commands keeps no-op steps out of the undo stack.
                if (collageCommand.empty()) return@subscribeUntilWithErrors

                history.putCommand(collageCommand)
            }

    /**
     * Both subscriptions end when stopSignal completes.
     */
    private fun startSessionTracking() {
        // A session opens when a session marker is added and closes when it is removed.
        drasaLorWidget.manipulators.observeAdded()
            .filter { it.javaClass.name != this@UndoManipulator.javaClass.name }
            .filter { it is SessionMarker }
            .subscribeUntilWithErrors(stopSignal) {
                logDebugWithTag("[Sessionable] start", "UndoManipulator")
                sessionActive = true
                // A new session replaces any open SessionCommand without finishing it.
                sessionCommand = SessionCommand(collage)
            }

        drasaLorWidget.manipulators.observeRemoved()
            .filter { it.javaClass.name != this@UndoManipulator.javaClass.name }
            .filter { it is SessionMarker }
            .subscribeUntilWithErrors(stopSignal) {
                // A marker removal with no open session does nothing.
                val sc = sessionCommand ?: return@subscribeUntilWithErrors
                sc.finish(collage)
                // A session that changed nothing adds no history entry.
                if (!sc.empty()) {
                    history.putCommand(sc)
                }

                sessionCommand = null
                // Clearing the flag lets later removals be recorded individually again.
                sessionActive = false
                logDebugWithTag("[Sessionable] stopped - $sc", "UndoManipulator")
            }
    }

    fun redo() {
        applying = true
        val command = history.redoStack.pop()
        // The command goes back on the undo stack before doo runs, so it can be undone next.
        history.undoStack.push(command)

        command.doo(collage)
        // Called after both stacks have changed, so counts reflect the move.
        history.refreshCount()
        applying = false
    }

    fun setHistory(undoList: List<CollageCommand>?, redoList: List<CollageCommand>?) {
        history.restoreStacks(undoList, redoList)
    }


    fun undo() {
        applying = true
        // Takes the most recent command; it moves to the redo stack and is reverted with undo.
        val command = history.undoStack.pop()
        history.redoStack.push(command)

        command.undo(collage)
        history.refreshCount()
        applying = false
    }

    ////////////////////////////////////////////////////////////////////////////
    // Persist
    ////////////////////////////////////////////////////////////////////////////

    override fun scribe(writer: PropertyWriter) {
        val undoList = mutableListOf<Scribable>()
        val redoList = mutableListOf<Scribable>()

        // Stacks are written in their iteration order; restore reads them back under the same
        // keys.
        for (command in history.undoStack) {
            // Every command in history must implement Scribable, otherwise this cast throws.
            undoList.add(command as Scribable)
        }

        for (command in history.redoStack) {
            redoList.add(command as Scribable)
        }

        writer.writeList(KEY_UNDO, undoList)
        writer.writeList(KEY_REDO, redoList)
    }

    override fun start() {
        // Returns when the manipulator was not added, so a second start does not subscribe again.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

        // Session tracking is subscribed before recordCommands.
        startSessionTracking()

        recordCommands()
        history.start()
    }

    override fun stop() {
        history.stop()
        // Completing stopSignal ends all three subscriptions before this manipulator is removed
        // from the list.
        stopSignal.onComplete()
        drasaLorWidget.removeManipulator(this)
    }

    companion object {
        private const val KEY_UNDO = "undo"
        private const val KEY_REDO = "redo"

        /**
         * A null list stays null, and entries that are not CollageCommand are dropped. For
         * example, three undo entries with one non-CollageCommand restore as two.
         */
        fun restore(reader: IScribeReader, drasaLorWidget: DrasaLorWidget): UndoManipulator {
            val undoList = reader.readList(KEY_UNDO, ComboCommand::restoreFrom)
            val redoList = reader.readList(KEY_REDO, ComboCommand::restoreFrom)

            val undoManipulator = UndoManipulator(drasaLorWidget)
            val undoCommands = if (undoList != null) {
                mutableListOf<CollageCommand>().also { commands ->
                    undoList.forEach { (it as? CollageCommand)?.let { commands.add(it) } }
                }
            } else null

            val redoCommands = if (redoList != null) {
                mutableListOf<CollageCommand>().also { commands ->
                    redoList.forEach { (it as? CollageCommand)?.let { commands.add(it) } }
                }
            } else null

            // History is set before start; the caller must still call start to begin recording.
            undoManipulator.setHistory(undoCommands, redoCommands)
            return undoManipulator
        }
    }
}
