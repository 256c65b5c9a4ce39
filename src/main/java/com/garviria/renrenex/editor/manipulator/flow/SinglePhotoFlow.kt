/*
 * Adds one photo to the collage, logs it, sends a created signal and completes stopSignal, all
 * synchronously inside start. Nothing waits for the scrap to appear, and this flow never registers
 * itself as a manipulator.
 */
package com.garviria.renrenex.editor.manipulator.flow

import app.scrap2.CollagePhotoScrapFactory
import com.garviria.renrenex.editor.menu.GalleryPhotoMenu
import com.garviria.renrenex.editor.menu.createScrapsFromPhotos
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.ImageInfo
import domain.event.DomainEvent

/**
 * Collage flow for add a single photo to collage.
 */
class SinglePhotoFlow(
    private val editorWidget: DrasaLorWidget,
    private val photo: ImageInfo,
    private val factory: CollagePhotoScrapFactory
) : CommandController() {

    override fun start() {
        addPhotoToCollage(photo)
        showLoadingEvent()
        completeFlow()
    }

    private fun addPhotoToCollage(photo: ImageInfo) {
        val scraps = createScrapsFromPhotos(listOf(photo), factory, editorWidget.collage, null)

        GalleryPhotoMenu.addScraps(editorWidget.collage, scraps)
        GalleryPhotoMenu.trackPhotoAnalytics(editorWidget.eventSender, listOf(photo))
    }

    private fun showLoadingEvent() {
        // Created(true) goes out straight after the scraps are added and before the flow
        // completes.
        editorWidget.sendSignal(DomainEvent.Created(true))
    }

    private fun completeFlow() {
        // Completing here ends the flow as soon as the synchronous steps are done.
        stopSignal.onComplete()
    }

}
