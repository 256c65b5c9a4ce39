/*
 * Converts a pair's collage scrap with toScrapWidget and returns the result with the same touch
 * stream, or returns null when the conversion gives null.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.toScrapWidget
import com.garviria.renrenex.touch.CTouchEvent
import collage.CollageScrap
import io.reactivex.Observable

internal object WidgetPairMapper : (Pair<Observable<CTouchEvent>, CollageScrap>) -> Pair<Observable<CTouchEvent>, ScrapWidget>? {
    override fun invoke(pair: Pair<Observable<CTouchEvent>, CollageScrap>): Pair<Observable<CTouchEvent>, ScrapWidget>? {
        val scrapWidget = pair.second.toScrapWidget() ?: return null
        return pair.first to scrapWidget
    }
}
