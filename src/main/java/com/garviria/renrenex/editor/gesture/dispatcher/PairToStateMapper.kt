package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.IStratumWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable

/**
 *  [PairToStateMapper] maps from a Pair<Observable<CTouchEvent>, ScrapWidget>
 *  to a WidgetEventData.
 *
 *  The states includes
 *
 *  - touch events
 *  - widget that getting touched
 *  - the same scrap widgets found for this widget
 *
 */
internal class PairToStateMapper(private val widget: DrasaLorWidget) :
    (Pair<Observable<CTouchEvent>, ScrapWidget?>) -> WidgetEventData {
    /**
     * The widget must be a non-null IStratumWidget. A null or any other type throws on the cast,
     * so the caller must pass only stratum widgets.
     */
    override fun invoke(pair: Pair<Observable<CTouchEvent>, ScrapWidget?>): WidgetEventData {
        val (events, scrapWidget) = pair
        val cast = scrapWidget as IStratumWidget
        // The matching scrap widgets are looked up in the editor's collage provider once, when the
        // mapping runs.
        val list = cast.findSameScrapWidgets(widget.collageProvider)
        return WidgetEventData(events, cast, list)
    }

}
