/*
 * Turns a CutoutWidget's cancel, done, undo and save signals into reactions that depend on the
 * current page, and returns one disposable that removes them all. bind merges cancel and done into
 * a single back signal. Each helper subscribes to it and filters by pageState, so one press acts
 * differently on the Main, AutoOptions, Brush and Crop pages. Save and cancel also send analytics
 * events.
 */
package com.garviria.renrenex.cutout.domain.manipulation

import com.garviria.common.CBPath
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.cutout.domain.CutoutAction
import com.garviria.renrenex.cutout.domain.CutoutMode2
import com.garviria.renrenex.cutout.domain.CutoutPage
import com.garviria.renrenex.cutout.domain.CutoutWidget
import com.garviria.renrenex.cutout.domain.ManipulationTarget
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import cutout.params.Cleared

internal class CutoutWidgetBinder(
    private val eventSender: AnalyticsEvents
) : WidgetBinder<CutoutWidget> {

    private fun bindMainFlow(
        widget: CutoutWidget,
        backSignal: Observable<Unit>,
        disposableBag: CompositeDisposable,
    ) {
        // The filter reads pageState when the event is emitted, not when bind runs, so a later
        // page change takes effect right away.
        val sharedBackSignal = backSignal.filter { widget.pageState.value == CutoutPage.Main }.share()

        //back
        disposableBag += sharedBackSignal.subscribe {
            //is path empty
            if (widget.cutout.pathState.value == CBPath.INVALID_PATH) {
                widget.imageSnapshot.setValue(Cleared)
            } else {
                widget.closeSignal.setValue(Unit)
            }
        }

        //undo
        disposableBag += widget.undoSubject.filter { widget.pageState.value == CutoutPage.Main }
            .subscribe {
                widget.imageSnapshot.setValue(Cleared)
            }

    }

    private fun bindAutoOptionsReset(
        widget: CutoutWidget,
        backSignal: Observable<Unit>,
        disposableBag: CompositeDisposable,
    ) {
        //back
        disposableBag += backSignal.filter { widget.pageState.value == CutoutPage.AutoOptions }
            .subscribe {
                applyInitialState(widget)
            }
    }

    private fun bindBrushSignals(
        widget: CutoutWidget,
        backSignal: Observable<Unit>,
        disposableBag: CompositeDisposable,
    ) {
        // This filter and the one below use opposite hasUnsavedChanges conditions. On Brush, back
        // closes when there are unsaved changes and otherwise returns to AutoOptions.
        disposableBag += backSignal.filter { widget.pageState.value == CutoutPage.Brush }
            .filter { widget.cutout.hasUnsavedChanges() }
            .subscribe {
                widget.closeSignal.setValue(Unit)
            }

        disposableBag += backSignal.filter { widget.pageState.value == CutoutPage.Brush }
            .filter { !widget.cutout.hasUnsavedChanges() }
            .subscribe {
                widget.pageState.setValue(CutoutPage.AutoOptions)
            }

        //undo
        disposableBag += widget.undoSubject.filter { widget.pageState.value == CutoutPage.Brush }
            .subscribe {
                // Undo on Brush recommits the image, drops the strokes, returns to AutoOptions and
                // restores the title.
                widget.cutout.recommitImage()
                widget.cutout.clearStrokes()
                widget.pageState.setValue(CutoutPage.AutoOptions)
                widget.title.setValue("Cutout")
            }
    }

    private fun bindCloseAndSave(
        widget: CutoutWidget,
        disposableBag: CompositeDisposable,
    ) {
        // Save reacts on every page: it logs the close event and clears the snapshot.
        disposableBag += widget.saveSubject.subscribe {
            eventSender.closeClipPicker("close")
            widget.imageSnapshot.setValue(Cleared)
        }

        disposableBag += widget.cancelSubject.subscribe {
            eventSender.tapClipPickerBack()
        }
    }

    /**
     * Puts the widget back on the Main page with the CLOSE action, Whole selection, SCISSOR mode,
     * a cleared image and options disabled. Back on AutoOptions and done on Crop both call it.
     */
    private fun applyInitialState(widget: CutoutWidget) {
        with(widget) {
            actionState.setValue(CutoutAction.CLOSE)
            selection.modeState.setValue(ManipulationTarget.Whole)
            pageState.setValue(CutoutPage.Main)
            title.setValue("Cutout")
            cutout.mode.setValue(CutoutMode2.SCISSOR)
            cutout.imageState.setValue(Cleared)
            options.enabled.setValue(false)
        }
    }

    private fun bindCropFlow(
        widget: CutoutWidget,
        backSignal: Observable<Unit>,
        disposableBag: CompositeDisposable,
    ) {
        //done
        disposableBag += widget.doneSubject.filter { widget.pageState.value == CutoutPage.Crop }
            .subscribe {
                applyInitialState(widget)
            }
    }

    override fun bind(widget: CutoutWidget): Disposable {
        val disposableBag = CompositeDisposable()
        // Cancel and done both count as back. For example, cancel on Brush with no unsaved changes
        // logs tapClipPickerBack and also moves to AutoOptions.
        val backSignal = Observable.merge(widget.cancelSubject, widget.doneSubject)

        bindCloseAndSave(widget, disposableBag)
        bindMainFlow(widget, backSignal, disposableBag)
        bindAutoOptionsReset(widget, backSignal, disposableBag)
        bindBrushSignals(widget, backSignal, disposableBag)
        bindCropFlow(widget, backSignal, disposableBag)
        // The widget's owner must dispose this bag to end every subscription made above.
        return disposableBag
    }
}
