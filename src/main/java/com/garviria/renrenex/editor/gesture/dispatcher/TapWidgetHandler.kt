/*
 * Brings a tapped scrap widget to the front, first reporting a tap gesture through the editor's
 * event sender.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.manipulator.executor.BringToFrontExecutor
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget

/**
 *  [TapWidgetHandler] handles when user taps a widget
 *
 * move the widget to the front
 */
internal class TapWidgetHandler(private val widget: DrasaLorWidget) : (ScrapWidget?) -> Unit {
    override operator fun invoke(scrapWidget: ScrapWidget?) = onWidgetTapped(scrapWidget)

    /**
     * The parameter shadows the editor field, so the editor is reached as this.widget.
     */
    private fun onWidgetTapped(widget: ScrapWidget?) {
        this.widget.eventSender.bringScrapToFront(GestureType.TAP.label)
        // A null scrap throws here, after the event has already been sent.
        val executor = BringToFrontExecutor(this.widget, widget!!, false)
        executor.start()
    }
}
