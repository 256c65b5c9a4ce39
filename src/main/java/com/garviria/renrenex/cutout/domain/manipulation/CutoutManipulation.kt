/*
 * Restores a cutout editor from saved input. bind loads the prepared cut command and the
 * segmentation image together, publishes the image, and then applyInputCut sets the widget's mode,
 * page, action and busy flag by the command's type. Every subscription goes into one
 * CompositeDisposable. Each bind clears it first, and the handle bind returns clears it again, so
 * an earlier bind's work does not run on into a new one.
 */
package com.garviria.renrenex.cutout.domain.manipulation

import com.garviria.renrenex.cutout.data.CutoutService
import com.garviria.renrenex.cutout.domain.CutoutAction
import com.garviria.renrenex.cutout.domain.CutoutMode2
import com.garviria.renrenex.cutout.domain.CutoutPage
import com.garviria.renrenex.cutout.domain.CutoutWidget
import com.garviria.renrenex.cutout.domain.ManipulationTarget
import com.garviria.util.rxutil.subscribeIoObserveMain
import cutout.params.AutoCut
import cutout.params.Cleared
import cutout.params.CustomCrop
import cutout.params.CutoutCommand
import cutout.params.CutoutShape
import cutout.params.ScissorCut
import cutout.params.StencilCut
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo

class CutoutManipulation(
    private val hasAuto: Boolean,
    private val cutoutLoader: CutoutService
) : WidgetBinder<CutoutWidget> {

    /**
     * Holds the loader and any stencil-selection wait. It is cleared rather than disposed so later
     * binds can reuse it.
     */
    private val disposables = CompositeDisposable()

    override fun bind(widget: CutoutWidget): Disposable {
        // Cancels the previous bind's loader and any pending stencil wait before starting again.
        disposables.clear()
        // The prepare result is used as the cut command and the segment result as the displayed
        // image, and neither is applied until both succeed. doOnError forwards a failure in either
        // to imageSubject, and the empty error handler keeps it from reaching the global Rx error
        // handler.
        val loader = Singles.zip(
            cutoutLoader.prepare(widget.inputParameters),
            cutoutLoader.segment(widget.inputParameters)
        )
            .subscribeIoObserveMain()
            .doOnError { widget.imageSubject.onError(it) }
            .subscribe({ (img, seg) ->
                widget.imageSubject.onNext(seg)
                applyInputCut(widget, img)
            }, { })
        disposables.add(loader)
        // Disposing this from outside clears this bind's work; the set stays usable for later binds.
        return Disposables.fromAction { disposables.clear() }
    }

    private fun applyInputCut(widget: CutoutWidget, inputCut: CutoutCommand) {
        // Set for every input type before branching, so Cleared and crop inputs also mark
        // processing when hasAuto is true.
        widget.processing.value = hasAuto
        when {
            inputCut is AutoCut -> {
                widget.cutout.apply {
                    mode.value = CutoutMode2.AUTO
                    widget.sidebar.submitEditedCut(inputCut)
                    widget.pageState.value = CutoutPage.AutoOptions
                    widget.selection.cancelEvents.onNext(Unit)
                    widget.options.enabled.value = true
                    widget.actionState.value = CutoutAction.BACK
                    widget.busyFlag.setValue(true)
                }
            }
            inputCut is ScissorCut -> {
                widget.cutout.apply {
                    mode.value = CutoutMode2.SCISSOR
                    widget.actionState.value = CutoutAction.RESET
                    widget.busyFlag.setValue(true)
                    pathState.setValue(inputCut.scissorPath)
                    widget.pathSubject.onNext(inputCut.scissorPath)
                }
            }
            inputCut is StencilCut -> {
                // Select the stencil's shape once the shape list has been loaded
                widget.selection.itemsResult
                    .asObservable()
                    .filter { it.isNotEmpty() }
                    .firstElement()
                    .subscribe {
                        val stencil = inputCut.stencil
                        // The shape is matched by both name and svg path, and the same index
                        // becomes the selection target and the count.
                        val shapeIndex = indexOfShape(it, CutoutShape(stencil.name, stencil.svgPath))
                        widget.selection.modeState.postValue(ManipulationTarget.Shape(shapeIndex))
                        widget.selection.countState.postValue(shapeIndex)
                    }
                    .addTo(disposables)

                widget.cutout.apply {
                    mode.value = CutoutMode2.SHAPE
                    widget.actionState.value = CutoutAction.RESET
                    widget.busyFlag.setValue(true)
                }
            }
            inputCut is CustomCrop -> {
                applyCropCut(widget, inputCut)
            }
            // Cleared reuses scissor mode but offers CLOSE instead of RESET, and it leaves
            // busyFlag untouched.
            inputCut is Cleared -> {
                widget.cutout.apply {
                    mode.value = CutoutMode2.SCISSOR
                    widget.actionState.value = CutoutAction.CLOSE
                }
            }
        }
        // Runs after whichever branch matched, and also for a command type that no branch handles.
        widget.cutout.imageState.value = inputCut
    }

    /**
     * Unlike the other branches, this one also points the selection at the foreground and opens
     * the Crop page.
     */
    private fun applyCropCut(widget: CutoutWidget, inputCut: CustomCrop) {
        widget.selection.modeState.value = ManipulationTarget.Foreground
        widget.cutout.mode.value = CutoutMode2.CROP
        widget.pageState.value = CutoutPage.Crop
        widget.actionState.value = CutoutAction.RESET
        widget.busyFlag.setValue(true)
    }
}
