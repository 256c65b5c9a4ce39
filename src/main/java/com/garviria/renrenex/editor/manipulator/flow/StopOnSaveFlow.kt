package com.garviria.renrenex.editor.manipulator.flow

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageSaveController
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.rxkotlin.addTo

/**
 * StopOnSaveFlow stops itself as soon as the [saveWidget] reports a save result or an error.
 */
internal class StopOnSaveFlow(
    drasaLorWidget: DrasaLorWidget,
    collageSaveWidget: CollageSaveController
) : CollageFlowManipulator(drasaLorWidget, collageSaveWidget) {

    /**
     * Listens for the first save outcome and stops this flow whether the result stream delivers a
     * value or fails.
     */
    override fun onEnter() {
        saveWidget.result
            .subscribeIoSingle()
            .subscribe(
                { stop() },
                { stop() }
            )
            .addTo(disposables)
    }
}
