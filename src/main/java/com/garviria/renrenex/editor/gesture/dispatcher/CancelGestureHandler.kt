/*
 * Resets the editor's pin widget whenever a gesture stream is reported as cancelled, whatever
 * events that stream holds.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable

/**
 *  [CancelGestureHandler] handles when the gesture is getting cancelled.
 *
 *  1. reset pin
 */
internal class CancelGestureHandler(private val widget: DrasaLorWidget) :
    (Observable<CTouchEvent>) -> Unit {
    override operator fun invoke(it: Observable<CTouchEvent>) = cancelGesture(it)

    /**
     * The reset runs at once on invoke, without subscribing to the events.
     */
    private fun cancelGesture(events: Observable<CTouchEvent>) {
        widget.pinWidget.reset()
    }
}
