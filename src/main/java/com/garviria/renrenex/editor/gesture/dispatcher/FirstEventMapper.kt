/*
 * Pairs a WidgetEventData with the first touch event of its own event stream.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.util.rxutil.RxUtils
import io.reactivex.ObservableSource

/**
 *  [FirstEventMapper] maps from WidgetEventData to a Pair<first event, WidgetEventData>
 */
internal object FirstEventMapper : (WidgetEventData) -> ObservableSource<Pair<CTouchEvent, WidgetEventData>> {
    /**
     * firstOrError emits the first event and stops; an empty events stream errors with
     * NoSuchElementException instead of giving a pair.
     */
    override fun invoke(it: WidgetEventData):
        ObservableSource<Pair<CTouchEvent, WidgetEventData>> =
        RxUtils.pairWith(it.events.firstOrError().toObservable(), it)
}
