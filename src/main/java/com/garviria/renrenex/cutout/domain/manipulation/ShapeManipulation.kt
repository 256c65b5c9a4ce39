/*
 * Loads the cutout shapes and pushes them both to the selection's subject and to its state. Each
 * selected shape then drives three separate subscriptions. The first logs the analytics event and
 * stores the shape's index in countState. The second switches the cutout to shape mode with a
 * stencil built from the shape's path and name. The third resets the action state. All of them
 * share the returned CompositeDisposable.
 */
package com.garviria.renrenex.cutout.domain.manipulation

import com.garviria.common.CBStencil
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.cutout.data.CutoutShapeProvider
import com.garviria.renrenex.cutout.domain.CutoutAction
import com.garviria.renrenex.cutout.domain.CutoutMode2
import com.garviria.renrenex.cutout.domain.CutoutWidget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import cutout.params.StencilCut

class ShapeManipulation(
  private val shapeRepository: CutoutShapeProvider,
  private val eventSender: AnalyticsEvents
) : WidgetBinder<CutoutWidget> {

  override fun bind(widget: CutoutWidget): Disposable {
    val disposableBag = CompositeDisposable()

    shapeRepository.getCutoutShapes()
      .subscribe {
        widget.selection.itemsResult.onNext(it)
        widget.selection.itemsState.postValue(it)
      }
      .addTo(disposableBag)

    widget.selection.selectionEvents
      .map {
        eventSender.selectCutoutOption("shapes")
        // Matches by name against the latest list pushed from the shape provider, giving -1 when
        // no shape has that name.
        indexOfShape(widget.selection.itemsResult.value, it!!)
      }
      .subscribe {
        widget.selection.countState.setValue(it)
      }
      .addTo(disposableBag)

    widget.selection.selectionEvents
      .subscribe { shape ->
        widget.cutout.mode.setValue(CutoutMode2.SHAPE)
        widget.cutout.imageState.setValue(StencilCut(CBStencil.create(shape!!.path, shape.name)))
      }
      .addTo(disposableBag)

    widget.selection.selectionEvents
      .subscribe {
        widget.actionState.setValue(CutoutAction.RESET)
      }
      .addTo(disposableBag)

    return disposableBag
  }
}
