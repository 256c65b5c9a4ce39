/*
 * Listens for save results and turns each one into at most one editor signal (dismiss or ready),
 * then stops the flow.
 */
package com.garviria.renrenex.editor.manipulator.flow

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageSaveController
import com.garviria.renrenex.editor.widget.SaveDialogResult
import io.reactivex.rxkotlin.addTo

/**
 * SaveResultFlow finish collage flow according to [SaveDialogResult].
 */
internal class SaveResultFlow(
    drasaLorWidget: DrasaLorWidget,
    collageSaveWidget: CollageSaveController
) : CollageFlowManipulator(drasaLorWidget, collageSaveWidget) {

    override fun onEnter() {
        saveWidget.result
            .subscribe { result -> handleResult(result) }
            .addTo(disposables)
    }

    private fun handleResult(result: SaveDialogResult) {
        when (result) {
            SaveDialogResult.Saved, SaveDialogResult.NoNeedToSave -> {
                // After a Saved or NoNeedToSave result, a controller that is dirty and ready leads
                // to dismissal; otherwise the editor is only signalled ready.
                if (saveWidget.isDirtyAndReady()) {
                    editorWidget.dismissSignal.onNext(Unit)
                } else {
                    editorWidget.readySignal.onNext(Unit)
                }
            }
            // Discard always signals ready, without checking the controller's state.
            SaveDialogResult.Discard -> {
                editorWidget.readySignal.onNext(Unit)
            }
            else -> {
            }
        }
        // Reached for every result, so results with no matching branch still end the flow.
        stop()
    }
}
