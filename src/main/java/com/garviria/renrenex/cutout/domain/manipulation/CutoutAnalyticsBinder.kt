/*
 * Logs a clip event for the current cutout mode on each redoSubject emission and stores the
 * resulting cut as imageSnapshot. The busyFlag value, turned into a string, is passed as the
 * re-edit argument to every event. SCISSOR, AUTO, SHAPE and CROP each have their own logger, and
 * any other mode logs nothing. The shape and crop loggers also write their result into the
 * cutout's imageState.
 */
package com.garviria.renrenex.cutout.domain.manipulation

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.cutout.domain.CutoutMode2
import com.garviria.renrenex.cutout.domain.CutoutWidget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import cutout.params.AutoCut
import cutout.params.CustomCrop
import cutout.params.ScissorCut

internal class CutoutAnalyticsBinder(
    private val eventSender: AnalyticsEvents
) : WidgetBinder<CutoutWidget> {
    override fun bind(widget: CutoutWidget): Disposable {
        return CompositeDisposable().apply {
            widget.redoSubject.subscribe {
                val isReEdit = widget.busyFlag.value.toString()
                // A null mode ends this emission early through return@subscribe, so nothing is
                // logged or saved.
                when (widget.cutout.mode.value ?: return@subscribe) {
                    CutoutMode2.SCISSOR -> logFreeform(widget, isReEdit)
                    CutoutMode2.AUTO -> logAuto(widget, isReEdit)
                    CutoutMode2.SHAPE -> logShape(widget, isReEdit)
                    CutoutMode2.CROP -> logCrop(widget, isReEdit)
                    else -> Unit /* do nothing */
                }
            }.addTo(this)
        }
    }

    private fun logAuto(widget: CutoutWidget, isReEdit: String) {
        val isModified = widget.cutout.hasUnsavedChanges()
        // Unsaved changes on the cutout switch the event name from "ml" to "modified_ml".
        val eventName = if (isModified) "modified_ml" else "ml"
        eventSender.clipPhoto(eventName, isReEdit, widget.sidebar.getEditedEventParam())

        widget.imageSnapshot.value = AutoCut(widget.cutout.getImage())
    }

    /**
     * Does nothing when getFetcher() or its events is null; otherwise it logs the stencil name and
     * stores the same value as both the image state and the snapshot.
     */
    private fun logShape(widget: CutoutWidget, isReEdit: String) {
        widget.getFetcher()?.events?.let {
            eventSender.clipPhoto("shapes", isReEdit, it.stencil.name)
            widget.cutout.imageState.value = it
            widget.imageSnapshot.value = it
        }
    }

    /**
     * Acts only when the current image state is a CustomCrop and the fetcher can create an event
     * from its eventName; in every other case nothing is logged or stored.
     */
    private fun logCrop(widget: CutoutWidget, isReEdit: String) {
        widget.cutout.imageState.value.let { it as? CustomCrop }?.let { crop ->
            widget.getFetcher()?.createEvent(crop.eventName)?.let {
                eventSender.clipPhoto("crop", isReEdit, it.eventName)
                widget.cutout.imageState.value = it
                widget.imageSnapshot.value = it
            }
        }
    }

    private fun logFreeform(widget: CutoutWidget, isReEdit: String) {
        // An empty path logs "none" and any other path logs "freeform"; the snapshot wraps the
        // same path value.
        val isEmpty = widget.pathSubject.value!!.isEmpty()
        val eventName = if (isEmpty) "none" else "freeform"
        eventSender.clipPhoto(eventName, isReEdit, "")

        widget.imageSnapshot.value = ScissorCut(widget.pathSubject.value!!)
    }
}
