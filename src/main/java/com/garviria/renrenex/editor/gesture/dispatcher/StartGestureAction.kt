/*
 * Action that turns a pair's touch stream into gesture transforms and, for text scrap widgets
 * only, starts a ScrapResizeGesture that uses the default text handle bar presenter.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.gesture.ScrapResizeGesture
import com.garviria.renrenex.editor.gesture.toGestureTransforms
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.TextHandleBarPresenter
import com.garviria.renrenex.editor.widget.TextScrapWidget
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable

internal class StartGestureAction(private val drasaLorWidget: DrasaLorWidget) :
    (Pair<Observable<CTouchEvent>, ScrapWidget>) -> Any {
    override fun invoke(pair: Pair<Observable<CTouchEvent>, ScrapWidget>): Any = startGesture(pair)

    private fun startGesture(pair: Pair<Observable<CTouchEvent>, ScrapWidget>) {
        val (touch, view) = pair
        // The transforms are built before the type check, so this call runs for every widget, not
        // only text ones.
        val gestureTransforms = toGestureTransforms(touch)
        // A widget that is not a TextScrapWidget matches no branch, so nothing is started.
        when (view) {
            is TextScrapWidget -> ScrapResizeGesture(drasaLorWidget, view, gestureTransforms, TextHandleBarPresenter.defaultValue).start()
        }
    }
}
