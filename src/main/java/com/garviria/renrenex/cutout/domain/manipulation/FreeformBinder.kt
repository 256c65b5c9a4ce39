/*
 * Handles each selection save event through two subscriptions on the same stream. The first drops
 * the current path, marks the action as CLOSE, clears the manipulation target and sets the mode to
 * SCISSOR. The second logs a "freeform" option choice and may fire resetSignal. Both subscriptions
 * are held in the returned CompositeDisposable.
 */
package com.garviria.renrenex.cutout.domain.manipulation

import com.garviria.common.CBPath
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.cutout.data.ShapePreloader
import com.garviria.renrenex.cutout.domain.CutoutAction
import com.garviria.renrenex.cutout.domain.CutoutMode2
import com.garviria.renrenex.cutout.domain.CutoutWidget
import com.garviria.renrenex.cutout.domain.ManipulationTarget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

internal class FreeformBinder(
    private val eventSender: AnalyticsEvents,
    private val cutoutRepo: ShapePreloader
) : WidgetBinder<CutoutWidget> {
    override fun bind(widget: CutoutWidget): Disposable {
        return CompositeDisposable().apply {
            widget.selection.saveEvents.subscribe {
                widget.pathSubject.onNext(CBPath.INVALID_PATH)
                widget.actionState.value = CutoutAction.CLOSE
                widget.selection.modeState.value = ManipulationTarget.None
                widget.cutout.mode.value = CutoutMode2.SCISSOR
            }.addTo(this)

            widget.selection.saveEvents.subscribe {
                eventSender.selectCutoutOption("freeform")
                // While the shape preloader is still loading its cache, this save sends no reset
                // signal.
                if (!cutoutRepo.isLoadingCache) widget.resetSignal.value = Unit
            }.addTo(this)
        }
    }
}
