/*
 * Action that builds a transform stream from a pair's touch stream with transformGestures, then
 * calls the stored handler with the touch stream, the scrap widget and those transforms.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.model.TransformWithWidgets
import com.garviria.renrenex.editor.model.transformGestures
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable

internal class ForwardToHandlerAction(private val handler: (Observable<CTouchEvent>, ScrapWidget, Observable<TransformWithWidgets>) -> Unit) :
    (Pair<Observable<CTouchEvent>, ScrapWidget>) -> Any {
    override fun invoke(pair: Pair<Observable<CTouchEvent>, ScrapWidget>): Any = dispatch(pair)
    private fun dispatch(pair: Pair<Observable<CTouchEvent>, ScrapWidget>) {
        // The handler gets both the raw touch stream and this stream built from it.
        val transforms = transformGestures(pair.first)
        handler(pair.first, pair.second, transforms)
    }
}
