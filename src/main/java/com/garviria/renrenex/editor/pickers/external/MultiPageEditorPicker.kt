/*
 * Hands the current page's collage state and the widget's undo and redo history to the multi-page
 * editor, then merges what it returns back into the widget. On a result, the picker empties the
 * history stacks and applies the returned collage as a diff onto the live collage. It then refills
 * the stacks with the returned commands, marks the collage unsaved if it was edited, and replaces
 * the project state with the new page index and count. Finally it refreshes the menu and page
 * indicator and stops. Completion without a result only stops.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.editor.manipulator.diffCollages
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.PageChangedEvent
import com.garviria.renrenex.editor.widget.UndoManager
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.util.rxutil.subscribeUntil

class MultiPageEditorPicker(
    drasaLorWidget: DrasaLorWidget
) : EditorPicker<MultiPageState, MultiPageEditorResult>(drasaLorWidget), Scribable {

    override val editorType: EditorRequest.RequestType
        get() = EditorRequest.RequestType.MultiPageEditor

    /**
     * This is the same UndoManager as collageManipulator.history, so clearing or filling its
     * stacks changes the widget's history directly.
     */
    private val pageStacks: UndoManager =
        drasaLorWidget.collageManipulator.history

    companion object {

        fun createPicker(drasaLorWidget: DrasaLorWidget): MultiPageEditorPicker {
            return MultiPageEditorPicker(drasaLorWidget)
        }
    }

    override fun createInitialState(): MultiPageState {
        return MultiPageState(
            drasaLorWidget.createCollageState(),
            pageStacks.undoStack,
            pageStacks.redoStack,
            drasaLorWidget.collageProjectState.currentIndex
        )
    }

    override fun onStart() {
        request.result.subscribeUntil(stopSignal) { result ->
            clearStacks()
            applyResult(result)

            drasaLorWidget.menu.refreshItems()
            // The indicator counts from one: currentPageIndex 0 of 3 pages yields
            // PageChangedEvent(1, 3).
            drasaLorWidget.pageIndicator.sizeRelay.setValue(
                PageChangedEvent(result.currentPageIndex + 1, result.totalPageCount)
            )

            stop()
        }

        request.completion.subscribeUntil(stopSignal) { stop() }
    }

    // After returning from multi-page editor, clear the undo & redo stacks
    private fun clearStacks() {
        pageStacks.undoStack.clear()
        pageStacks.redoStack.clear()
    }

    private fun applyResult(multiPageEditorResult: MultiPageEditorResult) {
        // diffCollages builds a command from the live collage to the returned one, and doo applies
        // that command to the live collage.
        diffCollages(
            drasaLorWidget.collage,
            multiPageEditorResult.collage
        ).doo(drasaLorWidget.collage)

        pageStacks.undoStack.addAll(multiPageEditorResult.undoCommands)
        pageStacks.redoStack.addAll(multiPageEditorResult.redoCommands)
        // The stacks were edited directly above, so the history is asked to refresh its count.
        drasaLorWidget.collageManipulator.history.refreshCount()

        if (multiPageEditorResult.isEdited) {
            drasaLorWidget.isCollageSaved = false
        }

        // Update current page
        val currentProjectState = drasaLorWidget.collageProjectState
        val currentCollage = PageCollage(
            multiPageEditorResult.collage.pageId,
            drasaLorWidget.collage
        )

        // Create new state
        val newProjectState = currentProjectState.copy(
            totalCount = multiPageEditorResult.totalPageCount,
            currentIndex = multiPageEditorResult.currentPageIndex,
            isEdited = multiPageEditorResult.isEdited || currentProjectState.isEdited,
            currentCollage = currentCollage
        )

        drasaLorWidget.collageProjectState = newProjectState
    }

    override fun scribe(writer: PropertyWriter) {
    }
}
