/*
 * Pairs a WidgetEventData with the last touch event of its own event stream.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.util.rxutil.RxUtils
import io.reactivex.ObservableSource

/**
 *  [LastEventMapper] maps from WidgetEventData to a Pair<last event, WidgetEventData>
 */
internal object LastEventMapper : (WidgetEventData) -> ObservableSource<Pair<CTouchEvent, WidgetEventData>> {
    /**
     * lastOrError emits only when events completes; an empty stream errors with
     * NoSuchElementException.
     */
    override fun invoke(it: WidgetEventData):
        ObservableSource<Pair<CTouchEvent, WidgetEventData>> =
        RxUtils.pairWith(it.events.lastOrError().toObservable(), it)
}
