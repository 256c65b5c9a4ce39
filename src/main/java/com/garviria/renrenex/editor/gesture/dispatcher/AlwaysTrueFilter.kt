/*
 * Predicate over a touch-stream and scrap-widget pair that accepts every pair and ignores both
 * parts of it.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable

internal object AlwaysTrueFilter : (Pair<Observable<CTouchEvent>, ScrapWidget>) -> Boolean {
    override fun invoke(pair: Pair<Observable<CTouchEvent>, ScrapWidget>) = true
}
