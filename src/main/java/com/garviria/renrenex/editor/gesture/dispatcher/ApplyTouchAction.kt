/*
 * Action for a touch-stream and scrap-widget pair: it passes both to bindDragGesture, along with
 * the DrasaLorWidget and the dragEnabled flag set at construction.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.gesture.bindDragGesture
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable

internal class ApplyTouchAction(private val drasaLorWidget: DrasaLorWidget, private val dragEnabled: Boolean) :
    (Pair<Observable<CTouchEvent>, ScrapWidget>) -> Any {
    override fun invoke(pair: Pair<Observable<CTouchEvent>, ScrapWidget>) = apply(pair)
    private fun apply(pair: Pair<Observable<CTouchEvent>, ScrapWidget>) {
        // The same dragEnabled value applies to every pair this instance handles.
        bindDragGesture(drasaLorWidget, pair.first, pair.second, dragEnabled)
    }
}
