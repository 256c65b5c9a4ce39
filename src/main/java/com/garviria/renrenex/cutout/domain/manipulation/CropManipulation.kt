/*
 * Wires a cutout widget's crop flow. Crop options sized to the first bitmap image are loaded into
 * preview.states. A close event on the selection logs the choice, switches the widget to the crop
 * page, reset action and crop mode, and applies the first option. Each preview query selects the
 * option whose name matches. Every subscription goes into one CompositeDisposable returned to the
 * caller, so disposing it stops the whole flow. selectCrop does nothing while preview.states holds
 * no value.
 */
package com.garviria.renrenex.cutout.domain.manipulation

import com.garviria.common.CBSize
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.cutout.data.CropOptionsProvider
import com.garviria.renrenex.cutout.domain.CutoutAction
import com.garviria.renrenex.cutout.domain.CutoutMode2
import com.garviria.renrenex.cutout.domain.CutoutPage
import com.garviria.renrenex.cutout.domain.CutoutWidget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import cutout.params.CustomCrop

class CropManipulation(
  private val cropRepository: CropOptionsProvider,
  private val eventSender: AnalyticsEvents
) : WidgetBinder<CutoutWidget> {

  override fun bind(widget: CutoutWidget): Disposable {
    val disposableBag = CompositeDisposable()

    widget.subscribeCropImages(disposableBag)
    widget.subscribeCropSelections(disposableBag)

    widget.selection.closeEvents
      .subscribe {
        eventSender.selectCutoutOption("crop")
        widget.pageState.setValue(CutoutPage.Crop)
        widget.actionState.setValue(CutoutAction.RESET)
        widget.cutout.mode.setValue(CutoutMode2.CROP)
        // Applies the first crop option, provided the options have already been loaded into
        // preview.states.
        widget.selectCrop(0)
      }
      .addTo(disposableBag)

    return disposableBag
  }

  private fun CutoutWidget.subscribeCropImages(disposableBag: CompositeDisposable) {
    imageSubject.filter { it is BitmapHolder }
      .map { it }
      .firstOrError()
      .flatMap {
        // The cast repeats the filter's check because filter does not narrow the element type. The
        // bitmap's width and height size the options query.
        cropRepository.getCropOptions(CBSize((it as BitmapHolder).data.width, it.data.height))
      }
      .subscribe {
        preview.states.setValue(it)
      }
      .addTo(disposableBag)
  }

  private fun CutoutWidget.subscribeCropSelections(disposableBag: CompositeDisposable) {
    preview.queryEvents
      .subscribe {
        preview.states.value?.let { options ->
          val index = options.indexOfFirst { option -> option.name == it }
          preview.counter.setValue(index)
          selectCrop(index)
        }
      }
      .addTo(disposableBag)
  }

  private fun CutoutWidget.selectCrop(selectedIndex: Int) {
    preview.states.value?.get(selectedIndex)?.let {
      cutout.imageState.setValue(CustomCrop(it.fixRatio, it.ratio, eventName = it.eventName))
    }
  }
}
