/*
 * Bridges the background adjuster editor to a caller: the request wraps the widget's collage, and
 * once started the picker listens to the result and completion streams until stopSignal fires. A
 * result reaches finishSignal through onSuccess, and completion without a result reaches it
 * through onComplete; either path then stops the picker.
 */
package com.garviria.renrenex.editor.pickers.external

import app.session.EditorSession
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.BackgroundTransformation
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.subjects.MaybeSubject

/**
 * This class manages the background adjuster editor.
 */
class BackgroundAdjusterPicker(
    drasaLorWidget: DrasaLorWidget,
    private val finishSignal: MaybeSubject<BackgroundTransformation>
) : EditorPicker<BackgroundAdjusterRequest, BackgroundAdjusterResult>(drasaLorWidget) {

    override val editorType: EditorRequest.RequestType
        get() = EditorRequest.RequestType.BackgroundAdjuster

    override fun createInitialState(): BackgroundAdjusterRequest {
        return BackgroundAdjusterRequest(drasaLorWidget.collage)
    }

    override fun onStart() {
        request.result.subscribeUntil(stopSignal) { res ->
            val req = request.param
            // Only pattern backgrounds also write the result's scale into the shared
            // EditorSession, and this happens before finishSignal succeeds.
            if (req.collage.background.type == Background.BackgroundType.Pattern) {
                EditorSession.getInstance().scale =
                    res.transformation.scale
            }
            finishSignal.onSuccess(res.transformation)
            stop()
        }

        request.completion.subscribeUntil(stopSignal) {
            finishSignal.onComplete()
            stop()
        }
    }
}
