/*
 * Predicate that passes a scrap widget only when it reports no scrap index.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.ScrapWidget

internal object NotLockedWidgetFilter : (ScrapWidget) -> Boolean {
    override fun invoke(scrapWidget: ScrapWidget) = !scrapWidget.hasScrapIndex()
}
