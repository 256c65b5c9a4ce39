/*
 * Swaps a scrap widget's cached rectangle between two values, either of which may be null. It
 * changes the widget it holds rather than the collage, and scribe writes nothing, so there is no
 * restoreFrom.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.widget.AbstractScrapWidget
import com.garviria.renrenex.model.collage.Collage

class ScrapUpdateROFCommand(
    private val scrapWidget: AbstractScrapWidget,
    private val before: CBRectF?,
    private val after: CBRectF?
) : CollageCommand() {

    override fun doo(collage: Collage) {
        scrapWidget.cachedRect = after
    }

    override fun undo(collage: Collage) {
        scrapWidget.cachedRect = before
    }

    override fun scribe(writer: PropertyWriter) {
        // do nothing
    }
}
