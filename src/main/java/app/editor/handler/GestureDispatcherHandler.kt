/*
 * Swaps the collage view's gesture dispatcher to match the current selection state. A selected
 * scrap gets a ScrapGestureDispatcher bound to its id. Deselection and release both fall back to a
 * CollageGestureDispatcher. A layer adjustment gets a LayerAdjustmentDispatcher driven by the
 * event's presenter. Every dispatcher shares the one DrasaLorWidget given at construction.
 */
package app.editor.handler

import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.gesture.dispatcher.CollageGestureDispatcher
import com.garviria.renrenex.editor.gesture.dispatcher.LayerAdjustmentDispatcher
import com.garviria.renrenex.editor.gesture.dispatcher.ScrapGestureDispatcher
import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentPresenter
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import domain.event.DomainEvent
import domain.event.DomainEventHandler

class GestureDispatcherHandler(
    private val collageView: CollageView,
    private val drasaLorWidget: DrasaLorWidget
) : DomainEventHandler {
    override fun handle(domainEvent: DomainEvent) {
        if (domainEvent is DomainEvent.ScrapSelected) {
            val selectScrap = domainEvent
            // Each handled branch disables the view's widget before installing the new dispatcher.
            // Events without a branch leave both the widget state and the current dispatcher
            // untouched.
            collageView.setWidgetEnabled(false)
            collageView.setGestureDispatcher(
                ScrapGestureDispatcher(
                    drasaLorWidget,
                    selectScrap.scrapId
                )
            )
        } else if (domainEvent is DomainEvent.DeselectScrap) {
            collageView.setWidgetEnabled(false)
            collageView.setGestureDispatcher(CollageGestureDispatcher(drasaLorWidget))
        } else if (domainEvent is DomainEvent.Released) {
            collageView.setWidgetEnabled(false)
            collageView.setGestureDispatcher(CollageGestureDispatcher(drasaLorWidget))
        } else if (domainEvent is DomainEvent.LayerAdjusted) {
            val adjustLayer = domainEvent
            // The event's layerAdjustmentWidget is typed here as a LayerAdjustmentPresenter, which
            // is what the dispatcher is built from.
            val adjustmentPresenter: LayerAdjustmentPresenter = adjustLayer.layerAdjustmentWidget
            collageView.setWidgetEnabled(false)
            collageView.setGestureDispatcher(
                LayerAdjustmentDispatcher(
                    drasaLorWidget,
                    adjustmentPresenter
                )
            )
        }
    }

}
