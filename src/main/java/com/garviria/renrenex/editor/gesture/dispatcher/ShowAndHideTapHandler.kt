package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.manipulator.executor.StickerStratumExecutor
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.VisibilityState
import com.garviria.renrenex.touch.Multitap
import com.garviria.util.ServiceLocator

/**
 * Handles a tap on the pinned sticker and stratum.
 *
 * If both the sticker and the stratum are pinned and the stratum is locked,
 * the sticker gets stuck to the stratum.
 */
internal class ShowAndHideTapHandler(private val widget: DrasaLorWidget) : (Multitap) -> Unit {
    override operator fun invoke(it: Multitap) {
        widget.onTouchShowHide(it)
    }

    /**
     * Turns a pinned sticker and a locked stratum into a stuck pair. If either is missing or the
     * stratum is unlocked, it returns before touching the pin.
     */
    private fun DrasaLorWidget.onTouchShowHide(multitap: Multitap) {

        // precondition check. if either one of the pin's sticker or stratum is null, do nothing.
        val pin = pinWidget
        // A null value returns early.
        val stickerWidget = pin.stickerRelay.value.value ?: return
        val stratumWidget = pin.stratumRelay.value.value ?: return

        // An unlocked stratum leaves the pin as it is.
        if (!stratumWidget.isLocked()) return

        // 1. reset pin
        pin.reset()

        // 2. stick sticker to stratum
        StickerStratumExecutor(
            drasaLorWidget = this,
            stickerScrapWidget = stickerWidget,
            stratumWidget = stratumWidget
        ).start()


        // 3. change the sticker widget and the stratum widget to show&hide state
        stickerWidget.state.apply { value = VisibilityState.SHOW_AND_HIDE }
        // Both widgets were read from the pin before its reset, so they are still reachable for
        // these state changes.
        stratumWidget.state.apply { value = VisibilityState.SHOW_AND_HIDE }


        // 4. logging
        ServiceLocator.get<AnalyticsEvents>().confirmStick()
    }

}
