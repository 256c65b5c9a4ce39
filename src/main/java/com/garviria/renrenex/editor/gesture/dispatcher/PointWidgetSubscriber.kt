package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget

/**
 *  [PointWidgetSubscriber] is the subscriber to apply the touching point to the touched widget
 *
 */
internal class PointWidgetSubscriber(private val widget: DrasaLorWidget) : (Pair<CBPointF, ScrapWidget>) -> Unit {
    override operator fun invoke(pair: Pair<CBPointF, ScrapWidget>) {
        applyPointWidget(pair)
    }

    /**
     * Applies the touched point as the scrap's position in the editor.
     */
    private fun applyPointWidget(pair: Pair<CBPointF, ScrapWidget>) {
        val (point, scrapWidget) = pair

        setScrapPosition(widget, scrapWidget, point)
    }
}
