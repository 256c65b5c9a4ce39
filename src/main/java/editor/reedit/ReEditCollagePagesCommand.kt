/*
 * Restores one saved page of a multi-page collage into the editor widget and updates the page
 * indicator. start waits for the first emission of the repository's page list, moves to the main
 * thread, then fetches the saved state at reEditIndex. clearPages empties the manipulator's undo
 * and redo stacks before applyEditingState refills them, so the restored history replaces the
 * previous page's history instead of being appended to it. applyEditingState also brings the
 * widget's collage to the saved one and records reEditIndex as the current page. stop() is called
 * right after subscribing to getStateAt, not inside its callback.
 */
package editor.reedit

import com.garviria.renrenex.editor.manipulator.diffCollages
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.PageChangedEvent
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.util.rxutil.bindUi
import com.garviria.util.rxutil.ioToMain
import app.drasalor.CollageEditingState

class ReEditCollagePagesCommand(
    private val drasaLorWidget: DrasaLorWidget,
    private val multiPageScopedRepository: MultiPageScopedRepository,
    private val reEditIndex: Int
) : CommandController() {

    /**
     * The manipulator's history object; clearPages and applyEditingState both work on its undo and
     * redo stacks.
     */
    private val pageCache = drasaLorWidget.collageManipulator.history

    private fun clearPages() {
        pageCache.undoStack.clear()
        pageCache.redoStack.clear()
    }

    private fun applyEditingState(collageEditingState: CollageEditingState) {
        // The diff between the widget's current collage and the saved one is run with doo against
        // the widget's own collage object, so the widget keeps the same collage instance.
        diffCollages(drasaLorWidget.collage, collageEditingState.collage).doo(drasaLorWidget.collage)

        pageCache.undoStack.addAll(collageEditingState.undoCommands)
        pageCache.redoStack.addAll(collageEditingState.redoCommands)
        // Refresh the undo manager after restoring its stacks
        drasaLorWidget.collageManipulator.history.refreshCount()

        // The project state is replaced with a copy rather than mutated, so every other field of
        // the previous state carries over.
        val newCollageProjectState = drasaLorWidget.collageProjectState.copy(
            currentIndex = reEditIndex,
            currentCollage = collageEditingState.collage
        )
        drasaLorWidget.collageProjectState = newCollageProjectState
    }

    override fun start() {
        multiPageScopedRepository
            .observeStates()
            .firstOrError()
            .ioToMain()
                .bindUi(stopSignal, doOnSuccess = { collagePages ->
                    multiPageScopedRepository.getStateAt(reEditIndex)
                        .subscribe { collageEditingState ->
                            clearPages()
                            applyEditingState(collageEditingState)

                            drasaLorWidget.menu.dismiss()
                            // The indicator is 1-based: reEditIndex 0 in a list of 3 pages sends
                            // PageChangedEvent(1, 3).
                            drasaLorWidget.pageIndicator.sizeRelay.setValue(
                                PageChangedEvent(
                                    reEditIndex + 1,
                                    collagePages.size
                                )
                            )
                        }
                    stop()
                })
    }
}
