package com.garviria.renrenex.editor.gesture

import android.annotation.SuppressLint
import app.anchor.ScrapCloner
import com.garviria.renrenex.editor.manipulator.executor.ManipulateSource
import com.garviria.renrenex.editor.manipulator.executor.ScrapResetPositionExecutor
import com.garviria.renrenex.editor.model.TransformWithWidgets
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable

@SuppressLint("CheckResult")
internal fun bindFlickGesture(
    drasaLorWidget: DrasaLorWidget,
    scrapWidget: ScrapWidget,
    touches: Observable<CTouchEvent>,
    transforms: Observable<TransformWithWidgets>
) {
    // Taken before any touch arrives, so a flick resets the scrap to where the gesture began.
    val startScrap = ScrapCloner.cloneScrap(scrapWidget.scrap)
    // Every flick emission performs a flick; nothing here stops or disposes the subscription.
    val modes = touches.buildModeStream(transforms)
    modes.filter { it == GestureMode.FLICK_MODE }
        .subscribe { performFlick(drasaLorWidget, scrapWidget, startScrap) }
}

/**
 * Applies the values of the scrap cloned at the gesture's start to the scrap and records the
 * change as a flick, starting from the positioning the widget had before.
 */
private fun performFlick(drasaLorWidget: DrasaLorWidget, scrapWidget: ScrapWidget, newPositioning: BaseScrapModel) {
    // Taken before the scrap is changed below, so the executor receives the positioning from
    // before the flick.
    val oldPositioning = scrapWidget.positioning.copy()
    // Reset positioning...
    scrapWidget.scrap.positioning = newPositioning.positioning
    scrapWidget.scrap.frameSlotNumber = newPositioning.frameSlotNumber

    // Records the change under the FLICK label, starting from oldPositioning.
    ScrapResetPositionExecutor(
        drasaLorWidget,
        scrapWidget,
        oldPositioning,
        ManipulateSource.FLICK.label
    ).start()
}
