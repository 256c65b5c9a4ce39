package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.widget.DrasaLorWidget

/**
 * The base class for all picker which
 * (1) can be started in the collage editing,
 * (2) receive user's interaction,
 * (3) finally pass the result back to collage editing.
 */
abstract class EditorPicker<Request, Result>(
    protected val drasaLorWidget: DrasaLorWidget
) : CommandController() {

    protected abstract fun createInitialState(): Request

    protected abstract val editorType: EditorRequest.RequestType

    protected abstract fun onStart()

    /**
     * Lazy, so createInitialState runs on first use rather than during base construction, when
     * subclass properties such as scrapWidget are not yet set.
     */
    protected val request: EditorRequest<Request, Result> by lazy {
        EditorRequest(createInitialState(), editorType)
    }

    /**
     * Tells whether the picker is allowed to start.
     */
    open fun isSkippable() = true

    /**
     * Put the picker on top of the collage,
     * and make the picker been able to receive the operation from user.
     */
    public final override fun start() {
        // When this returns false, start does nothing: no manipulator is added and the request is
        // neither pushed nor started.
        if (!isSkippable()) {
            return
        }

        // A false result ends start here, so the request is only pushed and started after a
        // successful add.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) {
            return
        }

        drasaLorWidget.EditorReturnReceiver += request
        request.start()
        onStart()
    }

    /**
     * Detach the picker from the collage,
     * and thus the picker no longer receives the operation from user.
     */
    override fun stop() {
        // Undoes what start did. super.stop() runs last, after the request is detached and
        // stopped.
        drasaLorWidget.EditorReturnReceiver -= request
        drasaLorWidget.removeManipulator(this)
        request.stop()

        super.stop()
    }
}
