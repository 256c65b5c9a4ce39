/*
 * Watches scrap widgets as they are added to the collage and keeps only image scraps that are not
 * stickers and have an image URL. For each one it runs ROI detection on the URL as a coroutine
 * wrapped in a Single, then passes ready metadata to the widget. bindWidget must be called first:
 * it sets the widget and starts the subscription, which lasts until stopSignal.
 */
package com.garviria.renrenex.editor.manipulator

import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata
import com.garviria.renrenex.imageanalyzer.RoiResult
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.subscribeIoObserveIo
import com.garviria.util.rxutil.subscribeUntil
import kotlinx.coroutines.rx2.rxSingle

class ImageMetadataObserveManipulator(
    private val imageAnalyzer: ImageAnalyzer
) : CommandController() {
    /**
     * Set only by bindWidget; reading it before that call throws.
     */
    private lateinit var drasaLorWidget: DrasaLorWidget

    fun bindWidget(drasaLorWidget: DrasaLorWidget) {
        this.drasaLorWidget = drasaLorWidget

        updateRoi()
    }

    private fun updateRoi() {
        // Non-sticker image scraps with an image URL get their ROI analyzed
        drasaLorWidget.collageProvider.scrapWidgets.observeAdded()
            .mapNotNull { parent ->
                val i = parent.scrap as? ImageScrapModel ?: return@mapNotNull null
                if (i.isSticker) return@mapNotNull null
                // Pairs the widget with its URL, so a scrap whose imageUrl is null never reaches
                // detection.
                parent to (i.imageUrl ?: return@mapNotNull null)
            }
            .flatMapSingle { (parent, i) ->
                rxSingle { imageAnalyzer.detectRoi(i) }
                    .map { parent to it }
            }
            .subscribeIoObserveIo()
            .subscribeUntil(stopSignal) { (parent, roi) ->
                if (parent !is ImageScrapWidget || roi !is RoiResult.Ready) return@subscribeUntil

                // Reached only for ImageScrapWidget parents with a Ready result; other results and
                // widget types are ignored.
                setMetadata(roi.metadata, parent)
            }
    }

    /**
     * Empty because the work begins in bindWidget, not here.
     */
    override fun start() {}

    companion object {
        private fun setMetadata(metadata: ImageRoiMetadata?, widget: ImageScrapWidget) {
            widget.setAnalysisResult(metadata)
        }
    }

}
