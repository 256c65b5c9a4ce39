/*
 * Connects the options' confirm and reset events to the cutout brush. Confirm switches the brush
 * to erase and frees the options (not busy, enabled). Reset returns it to add and locks them
 * (busy, disabled). Both subscriptions share the returned CompositeDisposable.
 */
package com.garviria.renrenex.cutout.domain.manipulation

import com.garviria.renrenex.cutout.domain.CutoutMode
import com.garviria.renrenex.cutout.domain.CutoutWidget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign

class EraseAddManipulation : WidgetBinder<CutoutWidget> {

  override fun bind(widget: CutoutWidget): Disposable {
    val disposableBag = CompositeDisposable()

    val actions = widget.options
    val cutout = widget.cutout

    // When confirm is clicked, switch to erase mode.
    disposableBag += actions.confirmEvents
      .subscribe {
        cutout.brushMode.setValue(CutoutMode.ERASE)
        actions.busy.setValue(false)
        actions.enabled.setValue(true)
      }

    // On reset, switch the brush back to add mode.
    disposableBag += actions.resetEvents
      .subscribe {
        cutout.brushMode.setValue(CutoutMode.ADD)
        // These flags are the reverse of the confirm branch.
        actions.busy.setValue(true)
        actions.enabled.setValue(false)
      }

    return disposableBag
  }
}
