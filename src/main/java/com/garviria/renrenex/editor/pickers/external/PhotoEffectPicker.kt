/*
 * Drives an external photo-effect request for one image scrap and turns its result into a single
 * ComboCommand on the collage. createInitialState hands over the collage id, the image URL and the
 * current effects. onStart then listens for either a result or a completion until stopSignal
 * fires, and both paths end in stop(). A new image replaces the source and is resized to fit
 * inside the old bounds. If that size moves by more than 5 in either dimension, the clipping path,
 * mask, crop and stencil are also cleared. scribe stores the scrap id and restore reads it back.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.commands.ScrapUpdateClippingPathCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateCutoutCropCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateCutoutShapeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateEffectsCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateMaskCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSizeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSourceCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.util.rxutil.subscribeUntil
import kotlin.math.abs
import kotlin.math.min

class PhotoEffectPicker(
    drasaLorWidget: DrasaLorWidget,
    private val scrapWidget: ImageScrapWidget,
) : EditorPicker<PhotoEffectState, PhotoEffectResult>(drasaLorWidget), Scribable {

    private val imageScrap = scrapWidget.scrap

    companion object {
        /**
         * Returns null when no "scrapId" was stored or no widget has that id. The cast throws if
         * the found widget is not an ImageScrapWidget.
         */
        fun restore(reader: PropertyReader, drasaLorWidget: DrasaLorWidget): PhotoEffectPicker? {
            val scrapId = reader.readString("scrapId") ?: return null
            val scrap = drasaLorWidget.collageProvider.scrapWidgets
                .firstOrNull { scrapId == it.scrapId }
                ?: return null

            return PhotoEffectPicker(drasaLorWidget, scrap as ImageScrapWidget)
        }
    }

    override val editorType: EditorRequest.RequestType
        get() = EditorRequest.RequestType.PhotoEffect

    override fun onStart() {
        request.result.subscribeUntil(stopSignal) { result ->
            val comboCommand = ComboCommand()

            if (result.newImageUri != null) {
                // The smaller factor keeps the result's aspect ratio inside the old frame. For
                // example, a 200x100 scrap with a 400x400 result gives factors 0.5 and 0.25, so
                // the new size is 100x100.
                val widthFactor = imageScrap.width / result.width
                val heightFactor = imageScrap.height / result.height
                val factor = min(widthFactor, heightFactor)
                val newSize = CBSizeF(width = result.width * factor, height = result.height * factor)

                // `url!!` throws if the current image has no URL.
                val replaceImageSourceCommand = ScrapUpdateSourceCommand(
                    scrapWidget.scrapId,
                    imageScrap.image.url!!,
                    result.newImageUri
                )

                val replaceImageFrameCommand = ScrapUpdateSizeCommand(
                    scrapWidget.scrapId,
                    imageScrap.size,
                    newSize
                )

                comboCommand.add(replaceImageSourceCommand)
                comboCommand.add(replaceImageFrameCommand)

                // In the 200x100 to 100x100 example the width differs by 100, so the cutout
                // settings are reset. They were shaped for the old frame.
                if (isSizeChanged(newSize, imageScrap.size)) {
                    addResetCommands(comboCommand)
                }
            }

            val originalEffects = imageScrap.effects
            val newEffects = result.effects
            // Effects are compared as sets, so reordering or duplicates alone add no command. A
            // null list and an empty list still count as different.
            val originalEffectSet = originalEffects?.toSet()
            val newEffectsSet = newEffects?.toSet()
            if (originalEffectSet != newEffectsSet) {
                val updateEffectsCommand = ScrapUpdateEffectsCommand(
                    scrapWidget.scrapId,
                    originalEffectSet?.toList(),
                    newEffectsSet?.toList()
                )
                comboCommand.add(updateEffectsCommand)
            }

            // When there is no new image and the effects are unchanged, the combo is empty but is
            // still run and applied.
            comboCommand.doo(drasaLorWidget.collage)
            applyCommand(comboCommand)
            stop()
        }

        // Finishing without a result only stops the picker and changes nothing.
        request.completion.subscribeUntil(stopSignal) {
            stop()
        }
    }

    /**
     * Only the scrap id is persisted; restore uses it to find the widget again.
     */
    override fun scribe(writer: PropertyWriter) {
        writer.writeString("scrapId", scrapWidget.scrapId)
    }

    /**
     * `url!!` throws if the image scrap has no URL.
     */
    override fun createInitialState(): PhotoEffectState {
        val collageId = drasaLorWidget.collage.id
        val sourceUrl = imageScrap.image.url!!
        val originalEffects = imageScrap.effects
        return PhotoEffectState(collageId, sourceUrl, originalEffects)
    }

    /**
     * Each cutout property that is currently set gets a command from its value to a cleared value:
     * an empty clipping path, an empty mask string, a null crop or a null stencil. Unset
     * properties add nothing.
     */
    private fun addResetCommands(comboCommand: ComboCommand) {
        val clippingPath = imageScrap.clippingPath
        if (clippingPath != null) {
            val resetClippingPathCommand = ScrapUpdateClippingPathCommand(
                imageScrap.id,
                clippingPath,
                ClippingPathModel(emptyList()) // reset
            )
            comboCommand.add(resetClippingPathCommand)
        }

        val mask = imageScrap.maskUrl
        if (mask != null) {
            val resetMaskCommand = ScrapUpdateMaskCommand(
                imageScrap.id,
                mask,
                "" // reset
            )
            comboCommand.add(resetMaskCommand)
        }

        val crop = imageScrap.crop
        if (crop != null) {
            val resetCropCommand = ScrapUpdateCutoutCropCommand(
                imageScrap.id,
                crop,
                null // reset
            )
            comboCommand.add(resetCropCommand)
        }

        val stencil = imageScrap.stencil
        if (stencil != null) {
            val resetStencilCommand = ScrapUpdateCutoutShapeCommand(
                imageScrap.id,
                stencil,
                null // reset
            )
            comboCommand.add(resetStencilCommand)
        }
    }

    /**
     * The tolerance is 5 in either dimension. A width going from 200 to 204 counts as unchanged,
     * while 200 to 206 counts as changed.
     */
    private fun isSizeChanged(newSize: CBSizeF, originalSize: CBSizeF): Boolean {
        val widthDiff = abs(newSize.width - originalSize.width)
        val heightDiff = abs(newSize.height - originalSize.height)
        return widthDiff > 5 || heightDiff > 5
    }
}
