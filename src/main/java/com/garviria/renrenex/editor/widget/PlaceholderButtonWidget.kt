/*
 * Hit-test target for an image scrap's placeholder button that exposes that scrap's id and widget;
 * start and stop do nothing.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment

/**
 * A hit testable of placeholder label button
 */
class PlaceholderButtonWidget(
    /**
     * The related scrap
     */
    private val relatedScrapWidget: ImageScrapWidget
) : HitTestable {

    private val placeholderButtonRadius =
        EditorEnvironment.environment.getDimension(EditorDimension.PlaceholderButton)

    val relatedScrapName: String
        get() = relatedScrapWidget.scrapId

    val scrapWidget: ParentScrap
        get() = relatedScrapWidget

    override fun start() {}

    override fun stop() {}

    override fun containsPoint(x: Float, y: Float): Boolean {
        // A point is a hit when it is closer than the button radius to the scrap's positioning
        // point (for example, distance 30 against radius 40); otherwise the scrap's own
        // containsPoint decides.
        return if (relatedScrapWidget.positioning.point.distance(CBPointF(x, y)) < placeholderButtonRadius) {
            true
        } else relatedScrapWidget.containsPoint(x, y)
    }
}
