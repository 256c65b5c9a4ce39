package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.subjects.MaybeSubject

/**
 * This class holds data and input/output streams for flow control
 * and is responsible only for handling the requests and the results of the ColorEditor.
 */
open class ColorEditorPicker(
    drasaLorWidget: DrasaLorWidget,
    initColor: Int,
    colorEditorUpdateTarget: UpdateTarget,
    private val finishSignal: MaybeSubject<Int>
) : EditorPicker<ColorEditorRequest, ColorEditorResult>(drasaLorWidget) {

    override val editorType: EditorRequest.RequestType
        get() = EditorRequest.RequestType.ColorEditor

    /**
     * Built once at construction, so createInitialState returns the same instance on every call.
     */
    private val colorEditorState = ColorEditorRequest(
        drasaLorWidget.collage,
        colorEditorUpdateTarget,
        initColor
    )

    override fun createInitialState(): ColorEditorRequest {
        return colorEditorState
    }

    /**
     * A chosen colour succeeds finishSignal with the colour value. Cancelling completes it with no
     * value, which lets subscribers tell a choice from a cancel. Both paths stop the picker.
     */
    override fun onStart() {
        request.result.subscribeUntil(stopSignal) {
            finishSignal.onSuccess(it.color)
            stop()
        }

        request.completion.subscribeUntil(stopSignal) {
            finishSignal.onComplete()
            stop()
        }
    }
}
