/*
 * Base for collage flows that take over the editor while they run. start registers the flow in the
 * editor's manipulators, disables the action menu, lets the subclass set up in onEnter, then shows
 * and starts the save widget. stop undoes each of these and disposes the subclass's subscriptions.
 */
package com.garviria.renrenex.editor.manipulator.flow

import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageSaveController
import io.reactivex.disposables.CompositeDisposable

/**
 * Collage flow manipulator.
 */
abstract class CollageFlowManipulator(
    val editorWidget: DrasaLorWidget,
    val saveWidget: CollageSaveController
) : CommandController() {

    protected val disposables = CompositeDisposable()

    override fun start() {
        // Only one flow manipulator may be active at a time
        if (editorWidget.manipulators.any { it is CollageFlowManipulator }) {
            return
        }
        editorWidget.manipulators.add(this)
        editorWidget.actionMenu.setEnabled(false)
        onEnter()
        startSaveWidget()
    }

    abstract fun onEnter()

    override fun stop() {
        editorWidget.manipulators.remove(this)
        saveWidget.stop()
        editorWidget.widgetStream.remove(saveWidget)
        editorWidget.actionMenu.setEnabled(true)
        disposables.dispose()
    }

    private fun startSaveWidget() {
        editorWidget.widgetStream.add(saveWidget)
        saveWidget.start()
    }

}
