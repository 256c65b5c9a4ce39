/*
 * Adds one photo to the collage and, once an image scrap widget appears, opens the cutout picker
 * on it and ends. start first adds the scrap and logs the photo. It then subscribes to added scrap
 * widgets, with the subscription tied to stopSignal.
 */
package com.garviria.renrenex.editor.manipulator.flow

import app.scrap2.CollagePhotoScrapFactory
import com.garviria.renrenex.editor.menu.GalleryPhotoMenu
import com.garviria.renrenex.editor.menu.createScrapsFromPhotos
import com.garviria.renrenex.editor.pickers.external.ImageCutoutPicker
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.model.ImageInfo
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.Observable

/**
 * Collage flow that adds a photo and then starts the picker on the resulting image scrap.
 */
class ImageScrapPickFlow(
    private val editorWidget: DrasaLorWidget,
    private val photo: ImageInfo,
    private val factory: CollagePhotoScrapFactory
) : CommandController() {

    override fun start() {
        addPhotoToCollage(photo)
        observeImageScrapSelection()
    }

    /**
     * Built when the flow is constructed. Only added widgets that are image scrap widgets pass,
     * and they are cast so the picker gets the concrete type.
     */
    private val imageScrapEvents: Observable<ImageScrapWidget> = editorWidget.collageProvider
        .scrapWidgets
        .observeAdded()
        .filter { it is ImageScrapWidget }
        .map { it as ImageScrapWidget }

    private fun addPhotoToCollage(photo: ImageInfo) {
        // No centre point is given here, unlike AddPhotosCommandFlow, which passes the collage
        // centre.
        val scraps =
            createScrapsFromPhotos(listOf(photo), factory, editorWidget.collage, null)

        GalleryPhotoMenu.addScraps(editorWidget.collage, scraps)
        GalleryPhotoMenu.trackPhotoAnalytics(editorWidget.eventSender, listOf(photo))
    }

    private fun observeImageScrapSelection() {
        imageScrapEvents.subscribeUntil(stopSignal) { imageScrapWidget ->
            ImageCutoutPicker(editorWidget, imageScrapWidget).start()
            // stop runs inside the same event, right after the picker has been started for the
            // first image scrap widget.
            stop()
        }
    }

}
