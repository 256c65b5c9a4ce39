/*
 * Applies canvas-size picks to the collage and keeps the picker's selected index in line with the
 * collage's aspect ratio. start subscribes to both streams until stopSignal fires. Each picked
 * size becomes a resize command that runs at once and is merged into the shared commands. On stop,
 * the canvasSize tag is compared with the one captured at construction, and a change is reported
 * once.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import com.garviria.renrenex.editor.pickers.PickerPresenter
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.manipulator.resizeCanvasCommandWithScraps
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.model.CanvasSize
import com.garviria.renrenex.model.collage.TagModel
import com.garviria.util.rxutil.subscribeUntil
import editor.sync.syncEditorSource
import io.reactivex.rxkotlin.Observables

class LayoutPickerPresenter(
    private val drasaLorWidget: DrasaLorWidget,
    pickerContainer: StateProvider,
    val canvasSizePickerWidget: CanvasSizePicker,
    private val imageAnalyzer: ImageAnalyzer,
) : PickerPresenter(pickerContainer, canvasSizePickerWidget) {

    /**
     * Read once when the presenter is created, so stop can tell whether the tag changed during
     * this session.
     */
    private val canvasSizeTag: TagModel? = drasaLorWidget.collage.tags
        .find { it.category == "canvasSize" }

    override fun onDeactivate() {
        super.onDeactivate()
        drasaLorWidget.syncEditorSource()
    }

    override fun start() {
        bindAspectRatioChanges()
        bindSizeRatioUpdates()
        canvasSizePickerWidget.start()
    }

    override fun stop() {
        val currentCanvasSizeTag = drasaLorWidget.collage.tags
            .find { it.category == "canvasSize" }
        // A tag that has been removed (null) sends nothing, and an equal tag counts as unchanged.
        if (currentCanvasSizeTag != null && currentCanvasSizeTag != canvasSizeTag) {
            drasaLorWidget.eventSender.changeCanvasSize(currentCanvasSizeTag.key.orEmpty())
        }
        super.stop()
    }

    private fun bindAspectRatioChanges() {
        canvasSizePickerWidget.observeCanvasSizes()
            .subscribeUntil(stopSignal) { aspectRatio ->
                dispatchCanvasSize(aspectRatio)
            }
    }

    private fun dispatchCanvasSize(canvasSize: CanvasSize) {
        // The command is applied to the collage right away and then merged, so the accumulated
        // commands include its effect.
        val command = resizeCanvasCommandWithScraps(
            canvasSize,
            drasaLorWidget.collage,
            drasaLorWidget.collageProvider.scrapWidgetList,
            imageAnalyzer
        ).also { it.doo(drasaLorWidget.collage) }

        commands
            .update { it.merge(command) }

        drasaLorWidget.eventSender.changeCollageMenuCanvasSize(canvasSize.label)
    }

    private fun bindSizeRatioUpdates() {
        // startWith lets combineLatest emit as soon as the collage reports a size, before any pick
        // is made. For a 1200×800 size the ratio passed on is 1200 / 800f = 1.5.
        Observables.combineLatest(
            canvasSizePickerWidget.observeCanvasSizes().startWith(CanvasSize.SquareSize),
            drasaLorWidget.collage.observeSize
        )
            .subscribeUntil(stopSignal) { (canvasSize, size) ->
                canvasSizePickerWidget.selectIndexForRatio(
                    canvasSize,
                    size.width / size.height.toFloat())
            }
    }
}
