package com.garviria.renrenex.multipage.helper

import app.drasalor.CollageEditingState
import com.garviria.renrenex.editor.protocol.PageEditingPolicy
import com.garviria.renrenex.editor.util.isCollageEmpty
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import io.reactivex.Completable

class MultiPageEditorHelper(
    private val multiPageScopedRepository: MultiPageScopedRepository
) : PageEditingPolicy {

    /**
     * Check whether the current page or any stored page has changes.
     */
    override fun hasChanges(drasaLorWidget: DrasaLorWidget): Boolean {
        val pageStates = multiPageScopedRepository.states
        // Undo history on the current page alone counts as a change, so stored pages are not
        // scanned.
        return if (drasaLorWidget.collageManipulator.history.undoStack.size > 0) {
            true
        } else if (drasaLorWidget.collageProjectState.totalCount > 0) {
            pageStates.any { it.undoCommands.isNotEmpty() }
        } else {
            false
        }
    }

    /**
     * Stores the current state of the page at its index and then persists the pages.
     */
    override fun addPage(drasaLorWidget: DrasaLorWidget): Completable {
        // Stores the collage together with its undo and redo stacks, so the saved page keeps its
        // history.
        val savedState = CollageEditingState.create(
            drasaLorWidget.createCollageState(),
            drasaLorWidget.collageManipulator.history.undoStack,
            drasaLorWidget.collageManipulator.history.redoStack
        )

        // Persist is subscribed only after the update completes; a failed update skips persisting.
        return multiPageScopedRepository.updateStateAt(drasaLorWidget.collageProjectState.currentIndex, savedState)
            .andThen(multiPageScopedRepository.persist())
    }

    /**
     * can only remove page if all the pages are empty.
     */
    override fun canRemovePage(drasaLorWidget: DrasaLorWidget): Boolean {
        val pageStates = multiPageScopedRepository.states
        // all() on an empty stored list is true, so only the current collage then decides.
        return drasaLorWidget.collage.isCollageEmpty() &&
                pageStates.all { it.collage.isCollageEmpty() }
    }
}
