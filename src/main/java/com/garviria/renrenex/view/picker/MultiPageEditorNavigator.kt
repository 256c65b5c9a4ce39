/*
 * Hands a multi-page collage edit off to a separate page screen and brings the outcome back to the
 * editor request. launch stores the request's collage with its undo and redo commands in the
 * page-scoped repository under the current page index, then navigates by that index. handleResult
 * reads the state back from the repository at the page index the screen returned. It wraps that
 * state, together with the page count and edited flag, into the request's result.
 */
package com.garviria.renrenex.view.picker

import activityresult.ActivityResultHolder
import activityresult.PickerStep
import android.content.Intent
import app.drasalor.CollageEditingState
import com.garviria.renrenex.editor.pickers.external.MultiPageEditorResult
import com.garviria.renrenex.editor.pickers.external.MultiPageState
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.subscribeIoCompletable
import com.garviria.renrenex.editor.protocol.EditorNavigator

class MultiPageEditorNavigator(
    private val multiPageEditorWidget: EditorRequest<MultiPageState, MultiPageEditorResult>,
    private val navigator: EditorNavigator,
    private val multiPageScopedRepository: MultiPageScopedRepository,
    _activityResultHolder: ActivityResultHolder?
) : PickerStep() {

    override val requestCode: Int = 28

    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder

    override fun launch() {
        val param = multiPageEditorWidget.param
        val state = CollageEditingState.create(
            param.pagedCollage,
            param.undoCommands,
            param.redoCommands
        )
        // The write is started and its subscription dropped, so the navigation below does not wait
        // for it to finish.
        multiPageScopedRepository.updateStateAt(param.currentPageIndex, state).subscribeIoCompletable().subscribe()

        logDebugWithTag("MultiPageEditorNavigator navigate ${param.currentPageIndex}", "MultiPageCollage")
        navigator.navigateToMultiPage(param.currentPageIndex, requestCode)
    }

    override fun cancel() {
        multiPageEditorWidget.completion.onSuccess(Unit)
        // Unlike the plain completion in the other picker steps, this also completes the step's
        // lifeCycle, and handleResult reuses cancel as its error path.
        lifeCycle.onComplete()
    }

    override fun handleResult(data: Intent) {
        // Absent extras fall back to one page, page index -1 and not edited. For example, extras
        // of total 3, index 2 and edited true read the state stored at index 2 and report
        // currentPageIndex 2 of 3 pages.
        val totalPageCount = data.getIntExtra("total_page_count", 1)
        val selectedPageIndex = data.getIntExtra("result_page_index", -1)
        val isEdited = data.getBooleanExtra("result_is_edited", false)
        logDebugWithTag("MultiPageEditorNavigator result $selectedPageIndex, $isEdited", "MultiPageCollage")

        multiPageScopedRepository.getStateAt(selectedPageIndex).subscribe(
            {
                multiPageEditorWidget.result.onSuccess(
                    MultiPageEditorResult(
                        collage = it.collage,
                        undoCommands = it.undoCommands,
                        redoCommands = it.redoCommands,
                        totalPageCount = totalPageCount,
                        currentPageIndex = selectedPageIndex,
                        isEdited = isEdited
                    )
                )
            },
            {
                cancel()
            }
        )
    }
}
