/*
 * Finds every hit-testable widget under a touch point in a DrasaLorWidget in three passes. The
 * first pass covers the collage's scraps: it skips frozen ones, clips slotted ones to their slot,
 * and drops stickers whose anchor sits in a slot. The second pass covers the widget list's touch
 * targets, and a placeholder button also pulls in its scrap if that scrap is not yet listed. The
 * third pass covers the grid slots. The combined list is then sorted with the WidgetPriority
 * comparator for the collage, and all helpers are stateless companion functions.
 */
package com.garviria.renrenex.editor.gesture

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.PlaceholderButtonWidget
import com.garviria.renrenex.editor.widget.HitTestable
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.StickerWidget
import com.garviria.renrenex.editor.widget.WidgetPriority

class HitTester {
  companion object {

    /**
     * A sticker is blocked when its stickTo id matches a scrap in the list that has a scrap index.
     * The "not_stick_to_anyone" value, or an id with no match, yields false.
     */
    private fun isBlockedByAnchor(
      stickerScrapWidget: StickerWidget,
      scrapWidgets: List<ScrapWidget>
    ): Boolean {
      val anchorId = stickerScrapWidget.scrap.stickTo
      if (anchorId == "not_stick_to_anyone") {
        return false
      }

      val anchorScrapWidget = scrapWidgets.firstOrNull {
        it.scrapId == anchorId
      }
      return anchorScrapWidget?.hasScrapIndex() ?: false
    }

    // Returns true when no scrap with the same id is in the list.
    private fun containsScrapNamed(
      touchedWidgets: List<HitTestable>,
      scrapWidget: ScrapWidget
    ): Boolean {
      touchedWidgets.forEach { touchedWidget ->
        if (touchedWidget is ScrapWidget) {
          if (touchedWidget.scrapId == scrapWidget.scrapId) {
            return false
          }
        }
      }

      return true

    }

    /**
     * Collects the scraps, touch targets and slots under the given point,
     * ordered by [WidgetPriority].
     */
    fun findTouchedWidgets(
      x: Float,
      y: Float,
      drasaLorWidget: DrasaLorWidget
    ): List<HitTestable> {
      val touchTargets = drasaLorWidget.widgetList
      val idToStaticWidget = drasaLorWidget.scrapWidgets
      val touchedWidgets = mutableListOf<HitTestable>()
      // Throws if the grid's slot list is null; slot indexes below index straight into this list,
      // so an out-of-range index also throws.
      val slots = drasaLorWidget.collageWidget.gridWidget.value.slotWidgets.value!!
      val scraps = drasaLorWidget.collageWidget.scrapWidgets

      for (scrapWidget in scraps) {
        if (scrapWidget.scrap.isFrozen) {
          continue
        }

        // The widget in the id-keyed map is tested first; when it is hit and passes the slot
        // check, the collage's own scrap widget is not tested for that id.
        val staticWidget = idToStaticWidget[scrapWidget.scrapId]

        if (staticWidget?.containsPoint(x, y) == true) {
          // With no index value the scrap counts as unslotted (-1) and is accepted. Otherwise the
          // point must also lie inside that slot, or the loop falls through to the collage widget
          // test.
          val slotIndex = staticWidget.scrapIndexSubject.valueOrNull ?: -1
          if (slotIndex == -1 || slots[slotIndex].containsPoint(x, y)) {
            touchedWidgets += staticWidget
            continue
          }
        }

        if (scrapWidget.containsPoint(x, y)) {
          // A slotted scrap is kept only if the point is inside its frame slot; either way the
          // `continue` means slotted scraps never reach the sticker anchor check.
          if (scrapWidget.hasScrapIndex()) {
            val slotIndex = scrapWidget.scrap.frameSlotNumber
            if (slots[slotIndex].containsPoint(x, y)) {
              touchedWidgets += scrapWidget
            }
            continue
          }

          if (scrapWidget is StickerWidget &&
            isBlockedByAnchor(scrapWidget, scraps.toList())) {
            continue
          }

          touchedWidgets += scrapWidget
        }
      }

      for (touchTarget in touchTargets) {
        if (touchTarget.containsPoint(x, y)) {
          if (touchTarget is PlaceholderButtonWidget) {
            val scrapWidget = touchTarget.scrapWidget
            // Adds the placeholder's scrap only if no scrap with the same id was collected in the
            // first pass, so that scrap is not listed twice.
            if (containsScrapNamed(touchedWidgets, scrapWidget)) {
              touchedWidgets += scrapWidget as HitTestable
            }

            touchedWidgets += touchTarget
          } else {
            touchedWidgets += touchTarget
          }
        }
      }

      for (slot in slots) {
        if (slot.containsPoint(x, y)) {
          touchedWidgets += slot
        }
      }

      // Insertion order does not matter for callers, since the final order comes only from the
      // WidgetPriority comparator.
      return touchedWidgets.sortedWith(WidgetPriority.comparatorFor(drasaLorWidget.collageWidget))
    }
  }
}
