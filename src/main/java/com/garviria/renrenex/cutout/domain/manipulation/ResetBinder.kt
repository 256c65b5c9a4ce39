/*
 * Moves the widget into the RESET action with no manipulation target from two sources: the
 * cutout's resetSubject, and each non-empty path set on the cutout's pathState.
 */
package com.garviria.renrenex.cutout.domain.manipulation

import com.garviria.renrenex.cutout.domain.CutoutAction
import com.garviria.renrenex.cutout.domain.CutoutWidget
import com.garviria.renrenex.cutout.domain.ManipulationTarget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

internal class ResetBinder : WidgetBinder<CutoutWidget> {
    override fun bind(widget: CutoutWidget): Disposable {
        return CompositeDisposable().apply {
            widget.cutout.resetSubject.subscribe {
                widget.selection.modeState.value = ManipulationTarget.None
                widget.actionState.value = CutoutAction.RESET
            }.addTo(this)

            // Empty paths are filtered out, and each path that passes is sent to pathSubject
            // through copy() rather than as the pathState instance.
            widget.cutout.pathState.observe().filter { !it.isEmpty() }.subscribe { path ->
                widget.pathSubject.onNext(path.copy())
                widget.selection.modeState.value = ManipulationTarget.None
                widget.actionState.value = CutoutAction.RESET
            }.addTo(this)
        }
    }
}
