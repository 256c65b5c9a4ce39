/*
 * Forwards a picker's taps and slider values into the editor widget's collage adjustment streams,
 * and tears the picker down on a dismiss or redo signal or a picker close event. Construction
 * registers a PickerEvents instance in the widget state, wires that teardown, then calls start,
 * which binds the adjustments. Every subscription here ends when dispose completes stopSignal.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.util.rxutil.subscribeUntil
import domain.event.DomainEvent
import io.reactivex.Observable

class CollageAdjustPicker(
    drasaLorWidget: DrasaLorWidget
) : CommandController() {

    private val editorWidget = drasaLorWidget

    private val events = PickerEvents()

    override fun start() {
        // When addManipulatorIfAbsent returns false, no adjustment bindings are made, though the
        // teardown wired in init stays active.
        if (!editorWidget.addManipulatorIfAbsent(this)) return
        bindAdjustments()
    }

    /**
     * Relies on editorWidget and events being declared above it, since Kotlin runs property
     * initializers and init blocks in textual order.
     */
    init {
        editorWidget.state.add(events)
        events.start()

        Observable.merge(
            editorWidget.signalSubject
                .filter { it is DomainEvent.Dismissed || it is DomainEvent.Redo },
            events.closeEvents
        ).let {
            it.subscribeUntil(stopSignal) { dispose() }
        }

        start()
    }

    private fun dispose() {
        events.stop()
        editorWidget.state.remove(events)
        editorWidget.removeManipulator(this)
        // Completing stopSignal last also ends the teardown subscription that called dispose.
        stopSignal.onComplete()
    }

    private fun bindAdjustments() {

        // Example values: rate 50 gives opacity 0.5, step 100 gives shadow 15, level 0 gives rate
        // -0.833 and level 50 gives about 0.0003.
        events.rateValues.subscribeUntil(stopSignal) { v ->
            editorWidget.collageProvider.adjustments.opacity.onNext(v / 100f)
        }
        events.stepValues.subscribeUntil(stopSignal) { v ->
            editorWidget.collageProvider.adjustments.shadow.onNext(v / 100f * 15f)
        }
        events.levelValues.subscribeUntil(stopSignal) { v ->
            editorWidget.collageProvider.adjustments.rate.onNext(v / 60f - 0.833f)
        }
        events.currentMode.subscribeUntil(stopSignal) { v ->
            editorWidget.collageProvider.adjustments.step.onNext(v)
        }
        events.modeTwoTaps.subscribeUntil(stopSignal) {
            editorWidget.collageProvider.adjustments.mode.onNext(2)
        }
        events.modeZeroTaps.subscribeUntil(stopSignal) {
            editorWidget.collageProvider.adjustments.mode.onNext(0)
        }
        events.modeOneTaps.subscribeUntil(stopSignal) {
            editorWidget.collageProvider.adjustments.mode.onNext(1)
        }
        events.openRequests.subscribeUntil(stopSignal) {
            editorWidget.sendSignal(
                DomainEvent.CollageLoaded(editorWidget.collage)
            )
        }
    }
}
