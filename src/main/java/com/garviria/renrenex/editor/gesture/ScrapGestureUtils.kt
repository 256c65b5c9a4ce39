/*
 * Updates the selectionState of scrap widgets across one touch gesture. bindScrapGesture first
 * clears every other widget and sets 4 on a background scrap or 1 otherwise. When the gesture
 * stream finishes, applyScrapSelection either clears every widget for a background scrap, or sets
 * 2 and clears the others again. Clearing sets selectionState to -1 and hides AutoHideable widgets
 * outside the selected widget's sticking group.
 */
package com.garviria.renrenex.editor.gesture

import android.annotation.SuppressLint
import com.garviria.renrenex.editor.widget.AutoHideable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.StickerWidget
import com.garviria.renrenex.editor.widget.VisibilityState
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable

/**
 * Bind a scrap gesture: deselect others and prepare for touch.
 */
@SuppressLint("CheckResult")
fun bindScrapGesture(
  gesture: Observable<CTouchEvent>,
  scrapWidget: ScrapWidget,
  drasaLorWidget: DrasaLorWidget
) {
  deselectOthers(scrapWidget, drasaLorWidget)

  val stateId = if (scrapWidget.scrap.isBackground) {
    4
  } else {
    1
  }

  scrapWidget.selectionState.value = stateId

  // Fires only if the gesture emits at least one event and then completes; a stream that completes
  // empty leaves the state set above.
  gesture.lastElement().toObservable().subscribe {
    applyScrapSelection(scrapWidget, drasaLorWidget)
  }
}

private fun applyScrapSelection(
  scrapWidget: ScrapWidget,
  drasaLorWidget: DrasaLorWidget
) {
  // For a background scrap the touched widget itself is also reset to -1, so nothing stays
  // selected.
  if (scrapWidget.scrap.isBackground) {
    drasaLorWidget.collageWidget.scrapWidgets.forEach {
      it.selectionState.value = -1
    }
  } else {
    scrapWidget.selectionState.value = 2
    deselectOthers(scrapWidget, drasaLorWidget)
  }
}

/**
 * Deselect all scrap widgets except the selected one.
 * Also hides auto-hideable widgets that are not in the sticking group of the selected one.
 */
private fun deselectOthers(
  scrapWidget: ScrapWidget?,
  drasaLorWidget: DrasaLorWidget
) {
  val collageModel = drasaLorWidget.collageWidget
  // Ids in this set are exempt from the auto-hide step below.
  val stickingId = mutableSetOf<String>()

  scrapWidget?.let { selected ->
    if (selected is StickerWidget) {
      // For a sticker, both its stick target and the scrap currently held in scrapSelection stay
      // visible.
      selected.stickTarget.value?.id?.let { stickingId.add(it) }
      drasaLorWidget.scrapSelection
        .selectedScrap.value
        .value
        ?.id
        ?.let { stickingId.add(it) }
    } else if (selected.isStickable) {
      // For a stickable non-sticker, every scrap whose stickTarget is this widget stays visible.
      val selectedId = selected.id
      collageModel.scrapWidgets.forEach { scrap ->
        val parentId = scrap.stickTarget.value?.id
        if (parentId == selectedId) {
          stickingId.add(scrap.id)
        }
      }
    }
  }

  // With a null scrapWidget the filter keeps every widget, so all are reset.
  collageModel.scrapWidgets
    .filter { it != scrapWidget }
    .forEach { other ->
      other.selectionState.value = -1

      // Only AutoHideable widgets outside the sticking group are hidden; other widgets are
      // deselected but keep their visibility.
      if (stickingId.contains(other.id) == false && other is AutoHideable) {
        other.visibility.value = VisibilityState.NONE
      }
    }
}
