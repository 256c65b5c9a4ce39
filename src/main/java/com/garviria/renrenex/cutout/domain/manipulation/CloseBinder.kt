/*
 * Resets the cutout widget whenever refreshSubject emits: it reports the clear to analytics, drops
 * the current path, marks the action as CLOSE, returns the mode to SCISSOR, clears the image,
 * selects the whole target and goes back to the main page.
 */
package com.garviria.renrenex.cutout.domain.manipulation

import com.garviria.common.CBPath
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.cutout.domain.CutoutAction
import com.garviria.renrenex.cutout.domain.CutoutMode2
import com.garviria.renrenex.cutout.domain.CutoutPage
import com.garviria.renrenex.cutout.domain.CutoutWidget
import com.garviria.renrenex.cutout.domain.ManipulationTarget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import cutout.params.Cleared

internal class CloseBinder(
    private val eventSender: AnalyticsEvents
) : WidgetBinder<CutoutWidget> {
    override fun bind(widget: CutoutWidget): Disposable {
        return CompositeDisposable().apply {
            widget.refreshSubject.subscribe {
                eventSender.clearClipPicker()
                // pathSubject and the cutout's pathState both get INVALID_PATH, so neither keeps
                // the old path after the close.
                widget.pathSubject.onNext(CBPath.INVALID_PATH)
                widget.actionState.value = CutoutAction.CLOSE
                widget.cutout.pathState.set(CBPath.INVALID_PATH)
                widget.cutout.mode.value = CutoutMode2.SCISSOR
                widget.cutout.imageState.value = Cleared
                widget.selection.modeState.value = ManipulationTarget.Whole
                widget.pageState.value = CutoutPage.Main
            }.addTo(this)
        }
    }
}
