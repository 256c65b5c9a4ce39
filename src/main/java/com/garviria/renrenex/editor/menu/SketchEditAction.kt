/*
 * Opens the sketch editor for one sketch scrap and turns its result into a collage command. The
 * scrap comes from a widget, or the factory finds it by the scrapId that scribe writes. In
 * onStart, an empty sketch yields a remove command, and any other sketch yields a combo command
 * that moves, resizes and replaces the sketch. The command runs on the collage, goes to
 * applyCommand, and the action stops. A bare completion of the request also stops it.
 */
package com.garviria.renrenex.editor.menu

import app.anchor.ScrapCloner
import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.commands.CollageRemoveScrapCommand
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSizeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSketchCommand
import com.garviria.renrenex.editor.pickers.external.EditorPicker
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.renrenex.doodle.data.SketchModel

open class SketchEditAction(
    drasaLorWidget: DrasaLorWidget,
    private val widget: ScrapWidget
) : EditorPicker<ScrapCollagePair, Pair<SketchModel, CBRectF>>(drasaLorWidget), Scribable {

    companion object SketchEditActionFactory {

        fun create(
            reader: PropertyReader,
            drasaLorWidget: DrasaLorWidget
        ): SketchEditAction? {
            // Returns null when the scrapId property is missing or no current scrap widget carries
            // that id.
            val scrapId = reader.readString("scrapId") ?: return null
            val scrap = drasaLorWidget.collageProvider.scrapWidgets.firstOrNull {
                scrapId == it.scrapId
            } ?: return null
            return SketchEditAction(drasaLorWidget, scrap)
        }
    }

    /**
     * Built on first access and then reused, so createInitialState and both command builders share
     * one instance. The cast throws if the widget's scrap is not a PCSketchScrapModel.
     */
    private val sketchScrapLazy = lazy {
        ScrapCloner.cloneScrap(widget.scrap) as PCSketchScrapModel
    }

    private val sketchScrap: PCSketchScrapModel
        get() = sketchScrapLazy.value

    private val scrapId = widget.scrap.id

    override val editorType = EditorRequest.RequestType.SketchEditor

    override fun onStart() {
        request.result.subscribeUntil(stopSignal, {
            val (sketchModel, rect) = it
            // An empty sketch removes the scrap instead of updating it
            val command: CollageCommand = if (sketchModel.isEmpty()) {
                buildRemoveCommand(sketchScrap)
            } else {
                buildSketchCommand(sketchModel, rect)
            }

            // The command is executed on the collage before applyCommand receives it, and stop is
            // then called.
            command.doo(drasaLorWidget.collage)
            applyCommand(command)
            stop()
        })

        request.completion.subscribeUntil(stopSignal) {
            stop()
        }
    }

    private fun buildRemoveCommand(scrapModel: PCSketchScrapModel): CollageCommand = CollageRemoveScrapCommand(scrapModel)

    private fun buildSketchCommand(
        newSketchModel: SketchModel,
        rect: CBRectF
    ): CollageCommand {
        val command = ComboCommand()

        // Centres the scrap on the editor's rectangle and sets the other two values to 0f and 1f.
        // For example, a rect from (10,20) to (110,220) gives the centre (60,120), and the resize
        // step gives the size 100 by 200.
        val newPositioning = sketchScrap.positioning.copy(
            CBPointF(rect.centerX(), rect.centerY()),
            0f,
            1f
        )
        val moveCommand = ScrapUpdatePositionCommand(
            scrapId,
            sketchScrap.positioning,
            newPositioning
        )

        val resizeCommand = ScrapUpdateSizeCommand(
            scrapId,
            sketchScrap.size,
            CBSizeF(rect.width, rect.height)
        )

        val sketchCommand = ScrapUpdateSketchCommand(
            scrapId,
            sketchScrap.sketch!!,
            newSketchModel
        )

        command.add(moveCommand)
        command.add(resizeCommand)
        command.add(sketchCommand)

        return command
    }


    override fun createInitialState(): ScrapCollagePair {
        return ScrapCollagePair(sketchScrap, drasaLorWidget.collage)
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("scrapId", scrapId)
    }
}
