/*
 * Opens an image cutout editor for one scrap and turns its result into undoable collage commands.
 * onStart caches the request's result and feeds it into five Maybe chains, each emitting a command
 * only when its own part changed: slot and z-index, mask, clipping path, stencil and crop. The
 * commands are merged into one ComboCommand, which is applied to the collage and published before
 * the picker stops. scribe and the Restorer companion save and reload the picker by scrap id.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.editor.commands.ScrapUpdateClippingPathCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateCutoutCropCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateCutoutShapeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateMaskCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSlotCommand
import com.garviria.renrenex.editor.manipulator.executor.createZIndexCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.rxutil.subscribeAndAddTo
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.Maybe

class ImageCutoutPicker(
    drasaLorWidget: DrasaLorWidget,
    private val scrapWidget: ImageScrapWidget
) : EditorPicker<CutoutTarget, CutoutResult>(drasaLorWidget), Scribable {

    /**
     * Old values for the diffs below come from this model, read when the result arrives.
     */
    private val imageScrapModel: ImageScrapModel = scrapWidget.scrap

    /**
     * The initial state gives the editor the current collage id and the scrap being cut out.
     */
    override fun createInitialState(): CutoutTarget {
        return CutoutTarget(drasaLorWidget.collage.id, imageScrapModel)
    }

    override val editorType: EditorRequest.RequestType get() {
        return EditorRequest.RequestType.ImageCutout
    }

    override fun onStart() {
        // cache() lets the five chains below share one subscription to the result instead of each
        // resubscribing upstream.
        val resultSingle = request.result.cache()

        val commands = mutableListOf<Maybe<out CollageCommand>>().apply {
            // Slot and z-index commands, only added when the result carries any change.
            resultSingle
                .filter { it.hasChanges() }
                .map {
                    // Built only when hasChanges() is true, so an unchanged result adds no reorder
                    // or slot command.
                    val combo = ComboCommand()
                    // Z-index command for the scrap widget.
                    createZIndexCommand(drasaLorWidget, scrapWidget).let {
                        combo.add(it)
                    }
                    // Remove the scrap from its slot.
                    if (scrapWidget.scrap.hasFrameSlot()) {
                        val scrapId = scrapWidget.scrapId
                        // The current slot index becomes the command's old value, read when the
                        // result arrives.
                        val slotIndex = scrapWidget.scrapIndexSubject.value
                        combo.add(ScrapUpdateSlotCommand(scrapId, slotIndex, -1))
                    }
                    combo
                }
                .let(::add)

            // Mask command.
            resultSingle
                .map { (imageScrapModel.maskUrl ?: "") to it.maskUrl }
                .filter { it.first.isNotEmpty() || it.second.isNotEmpty() }
                .map { (oldMask, newMask) ->
                    ScrapUpdateMaskCommand(imageScrapModel.id, oldMask, newMask)
                }
                .let(::add)

            // Clipping path command.
            resultSingle
                .map { (imageScrapModel.clippingPath ?: ClippingPathModel(emptyList())) to it.clippingPathModel }
                .filter { it.first != it.second }
                .map { (oldModel, newModel) ->
                    ScrapUpdateClippingPathCommand(imageScrapModel.id, oldModel, newModel)
                }
                .let(::add)

            // CBStencil command.
            resultSingle
                .filter { it.cbStencil != imageScrapModel.stencil }
                .map { ScrapUpdateCutoutShapeCommand(imageScrapModel.id, imageScrapModel.stencil, it.cbStencil) }
                .let(::add)

            // CBCrop command.
            resultSingle
                .filter { it.cbCrop != imageScrapModel.crop }
                .map { ScrapUpdateCutoutCropCommand(imageScrapModel.id, imageScrapModel.crop, it.cbCrop) }
                .let(::add)
        }

        // mergeArray subscribes to every chain, and reduce starts from an empty ComboCommand, so
        // if no chain emits, an empty group still arrives; for example, a result equal to the
        // current scrap gives size 0.
        Maybe.mergeArray(*commands.toTypedArray())
            .reduce(ComboCommand()) { acc: ComboCommand, command: CollageCommand ->
                acc.apply { add(command) }
            }
            .subscribeUntil(stopSignal) { group: ComboCommand ->
                if (group.size != 0) {
                    val collage = drasaLorWidget.collageProvider.collage
                    // The commands run on the collage before the group is set as this picker's
                    // commands value.
                    group.doo(collage)
                    this.commands.setValue(group)
                }
                // Stops whether or not anything changed.
                stop()
            }

        // Request completion also stops the picker; like the result subscription, it is bounded by
        // stopSignal.
        request.completion.subscribeUntil(stopSignal) { stop() }
    }

    override fun scribe(out: PropertyWriter) {
        // Only the scrap id is saved; restore finds the rest among the provider's scrap widgets.
        out.writeString("scrapId", scrapWidget.scrapId)
    }

    companion object Restorer {
        fun restore(
            input: PropertyReader,
            drasaLorWidget: DrasaLorWidget
        ): ImageCutoutPicker? {
            // Returns null when the id is missing or no scrap widget has it; the cast throws if
            // the matching widget is not an ImageScrapWidget.
            return input.readString("scrapId")?.let { scrapId ->
                drasaLorWidget.collageProvider.scrapWidgets.find { it.scrapId == scrapId }?.let {
                    return ImageCutoutPicker(drasaLorWidget, it as ImageScrapWidget)
                }
            }
        }
    }
}
