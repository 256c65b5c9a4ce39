/*
 * Opens the sketch editor and turns its result into a doodle scrap. onStart subscribes to the
 * request's result and completion until stopSignal fires. An empty sketch just stops the
 * manipulator. A non-empty sketch is stored with its bounding rect in this picker's own
 * PCSketchScrapModel, added to the collage by CollageAddScrapCommand, passed to applyCommand and
 * logged, and then the manipulator stops. Completion without a result also stops it.
 */
package com.garviria.renrenex.editor.menu

import android.annotation.SuppressLint
import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.pickers.external.EditorPicker
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.renrenex.doodle.data.SketchModel

class SketchManipulator(drasaLorWidget: DrasaLorWidget) :
    EditorPicker<ScrapCollagePair, Pair<SketchModel, CBRectF>>(drasaLorWidget), Scribable {

    /**
     * Created once per manipulator; createInitialState pairs it with the collage, and the editor
     * result fills it in.
     */
    private val sketchModel: PCSketchScrapModel = PCSketchScrapModel()



    override val editorType = EditorRequest.RequestType.SketchEditor

    @SuppressLint("CheckResult")
    override fun onStart() {
        request.result.subscribeUntil(stopSignal) {
            (sketch: SketchModel, rect: CBRectF) ->
            if (sketch.isEmpty()) {
                stop()
            } else {
                sketchModel.setSketchWithBound(sketch, rect)
                val command = CollageAddScrapCommand(sketchModel)
                // The command runs on the collage before applyCommand receives it.
                command.doo(drasaLorWidget.collage)
                applyCommand(command)
                drasaLorWidget.eventSender.addScrap(
                    ScrapType.DOODLE.typeName,
                    "1",
                    "doodle editor"
                )
                stop()
            }
        }

        request.completion.subscribeUntil(stopSignal)
        { stop() }

    }

    override fun createInitialState(): ScrapCollagePair {
        return ScrapCollagePair(sketchModel, drasaLorWidget.collage)
    }

    override fun scribe(writer: PropertyWriter) {
        // Nothing to write.
    }



    companion object {

        /**
         * Instances come from the factory's createEditorMenu instead of the constructor.
         */
        fun create(manipulatorProvider: ManipulatorFactory): SketchManipulator {
            return manipulatorProvider.createEditorMenu()
        }
    }
}
