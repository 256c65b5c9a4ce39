/*
 * Sets up a new collage from the chosen photos, or an empty freestyle collage when there are none.
 * start registers the flow as a manipulator first. The empty path finishes at once, while the
 * photo path adds the scraps, signals creation and waits for the editor state to report an
 * addition. Finishing removes the manipulator before completing stopSignal.
 */
package com.garviria.renrenex.editor.manipulator.flow

import app.scrap2.CollagePhotoScrapFactory
import com.garviria.renrenex.editor.menu.GalleryPhotoMenu
import com.garviria.renrenex.editor.menu.createScrapsFromPhotos
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.ImageInfo
import com.garviria.util.rxutil.subscribeUntil
import collage.EditorFlow
import domain.event.DomainEvent

/**
 * Collage flow for add multiple photos to collage.
 */
class MultiPhotoFlow(
    private val editorWidget: DrasaLorWidget,
    private val photos: List<ImageInfo>,
    private val factory: CollagePhotoScrapFactory
) : CommandController() {

    override fun start() {
        // When addManipulatorIfAbsent returns false the flow does nothing at all, not even
        // finishAndComplete.
        if (!editorWidget.addManipulatorIfAbsent(this)) return

        if (photos.isEmpty())
            createEmptyCollage()
        else
            createCollageFromPhotos()
    }

    private fun createEmptyCollage() {
        editorWidget.flow = EditorFlow.FREESTYLE
        editorWidget.collageProvider.newlyCreated = true

        finishAndComplete()
    }

    private fun createCollageFromPhotos() {
        addPhotosToCollage(photos)
        editorWidget.sendSignal(DomainEvent.Created(true))

        // Subscribed only after the scraps are added and the signal is sent, so finishing depends
        // on an addition being reported to this subscription.
        editorWidget.state.observeAdded()
            .subscribeUntil(stopSignal) {
                finishAndComplete()
            }
    }

    private fun addPhotosToCollage(photos: List<ImageInfo>) {
        val scraps = createScrapsFromPhotos(photos, factory, editorWidget.collage, null)

        GalleryPhotoMenu.addScraps(editorWidget.collage, scraps)
        GalleryPhotoMenu.trackPhotoAnalytics(editorWidget.eventSender, photos)
    }

    private fun finishAndComplete() {
        editorWidget.removeManipulator(this)
        stopSignal.onComplete()
    }

}
