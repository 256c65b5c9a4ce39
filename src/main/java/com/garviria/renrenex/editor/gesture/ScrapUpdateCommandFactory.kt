/*
 * Builds positionings and region-of-focus commands for scraps placed in collage slots. Both
 * command builders return null when the widget is not an AbstractScrapWidget, and createRofCommand
 * also returns null when cachedRect is null.
 */
package com.garviria.renrenex.editor.gesture

import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.commands.ScrapUpdateROFCommand
import com.garviria.renrenex.editor.widget.AbstractScrapWidget
import com.garviria.renrenex.editor.widget.CollageSlotController
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.model.collage.RotationalRectF

object ScrapUpdateCommandFactory {

    /**
     * Expresses the slot's padded area relative to the scrap: a scrap point of (50, 40) and a
     * padded center of (30, 20) give location (20, 20), with the padded width and height.
     */
    private fun computeSlotBounds(
        scrapPosition: CBPositioning,
        slotWidget: CollageSlotController
    ): CBRectF {
        val padded = slotWidget.paddedBounds
        val location = scrapPosition.point.minus(padded.center)
        return CBRectF(location, padded.width, padded.height)
    }

    /**
     * Centers the scrap at the slot center offset by the focus region's center. It then multiplies
     * the scale by the factor that computeFitScale returns for the scrap's rotated rect against
     * the unrotated padded bounds.
     */
    fun createFocusPositioning(
        scrapWidget: ScrapWidget,
        slotWidget: CollageSlotController,
        regionOfFocus: CBRectF
    ): CBPositioning {
        val scrapPositioning = scrapWidget.scrap.positioning.copy(
            // compute center point
            point = slotWidget.bounds.center.plus(regionOfFocus.center)
        )
        val scale = RotationalRectF.fromPositioning(scrapPositioning, scrapWidget.size)
            .computeFitScale(RotationalRectF.fromRect(slotWidget.paddedBounds, 0f))
        return scrapPositioning.copy(scale = scrapPositioning.scale * scale)
    }

    fun createRofCommand(scrapWidget: ScrapWidget): ScrapUpdateROFCommand? {
        return if (scrapWidget is AbstractScrapWidget && scrapWidget.cachedRect != null) {
            ScrapUpdateROFCommand(scrapWidget, scrapWidget.cachedRect, null)
        } else null
    }

    fun createSlotRofCommand(
        slotWidget: CollageSlotController?,
        scrapWidget: ScrapWidget,
        scrapPosition: CBPositioning
    ): ScrapUpdateROFCommand? {
        if (scrapWidget !is AbstractScrapWidget) return null
        slotWidget ?: return null

        val rof = computeSlotBounds(scrapPosition, slotWidget)
        return ScrapUpdateROFCommand(scrapWidget, scrapWidget.cachedRect, rof)
    }
}
