/*
 * Makes the collage match one photo's aspect ratio, fills it with that photo and then opens the
 * effect picker on the first image scrap widget that appears. start must resize before adding the
 * scrap, because the scrap is fitted to the collage size read at that moment. The picker
 * subscription is tied to stopSignal.
 */
package com.garviria.renrenex.editor.manipulator.flow

import com.garviria.common.CBSize
import com.garviria.renrenex.editor.menu.GalleryPhotoMenu
import com.garviria.renrenex.editor.pickers.external.PhotoEffectPicker
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.util.fitPhotoToCollage
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.model.ImageInfo
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.Observable

/**
 * Collage flow for fit the single photo into collage.
 */
internal class PhotoFitFlow(
    private val editorWidget: DrasaLorWidget,
    private val photo: ImageInfo
) : CommandController() {

    override fun start() {
        resizeCanvasToPhoto(editorWidget, photo)
        addPhotoScrap(photo)
        observeImageScrapSelection()
    }

    private val imageScrapEvents: Observable<ImageScrapWidget> = editorWidget.collageProvider
        .scrapWidgets
        .observeAdded()
        .filter { it is ImageScrapWidget }
        .map { it as ImageScrapWidget }

    // Keeps the collage width and adopts the photo's aspect ratio for the height
    private fun resizeCanvasToPhoto(
        drasaLorWidget: DrasaLorWidget,
        photo: ImageInfo
    ) {
        val width = drasaLorWidget.collage.width
        // The Float division keeps the ratio from truncating to 0 for a landscape photo. For
        // example, a 1080-wide collage and a 4000 by 3000 photo give 1080 * 0.75 = 810. toInt then
        // truncates, so 1000 * (2000 / 3000) = 666.67 becomes 666.
        val height = width * (photo.height.toFloat() / photo.width)
        drasaLorWidget.collage.size = CBSize(width, height.toInt())
    }

    private fun addPhotoScrap(photo: ImageInfo) {
        // Reads the size that resizeCanvasToPhoto has just set.
        val scrap = fitPhotoToCollage(editorWidget.collage.size, photo)
        GalleryPhotoMenu.addScraps(editorWidget.collage, listOf(scrap))
        GalleryPhotoMenu.trackPhotoAnalytics(editorWidget.eventSender, listOf(photo))
    }

    private fun observeImageScrapSelection() {
        imageScrapEvents.subscribeUntil(stopSignal) { imageScrapWidget ->
            PhotoEffectPicker(editorWidget, imageScrapWidget).start()
            // The flow ends right after the first effect picker is started.
            stop()
        }
    }
}
