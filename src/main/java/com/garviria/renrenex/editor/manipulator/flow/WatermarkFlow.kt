/*
 * Drives the watermark's visibility while the flow is active. start registers the flow as a
 * manipulator, starts the hit area and binds visibility. stop reverses those steps.
 */
package com.garviria.renrenex.editor.manipulator.flow

import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.WatermarkHitArea
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import com.garviria.util.rxutil.combineBooleans
import kotlin.Pair

class WatermarkFlow(
    val watermarkWidget: WatermarkHitArea,
    private val editorWidget: DrasaLorWidget,
    private val vipObservable: Observable<Boolean>
) : CommandController() {

    private val disposables = CompositeDisposable()

    override fun start() {
        if (!editorWidget.addManipulatorIfAbsent(this)) {
            return
        }
        watermarkWidget.start()
        bindWatermarkVisibility()
    }

    override fun stop() {
        super.stop()
        // clear, unlike dispose, leaves the container usable, so a later start can add a new
        // binding.
        disposables.clear()
        watermarkWidget.stop()
        editorWidget.removeManipulator(this)
    }

    // Manage the watermark visibility according the collage is unlock or not
    private fun bindWatermarkVisibility() {
        // True when the user is neither VIP nor has unlocked the watermark. For example, isVip
        // false and unlocked false give true, while either one being true gives false.
        val adjustPayMapper = { (isVip, isUnlocked): Pair<Boolean, Boolean> -> !isVip && !isUnlocked }
        val isUnlockObservable = Observables
            .combineLatest(
                vipObservable,
                watermarkWidget.watermarkUnlocked.asObservable()
            ).map(adjustPayMapper)

        // Emits true whenever the state is empty after a change. startWith(true) gives
        // combineBooleans a value before any change arrives.
        val collageChangeObservable = editorWidget.state
            .observeChanges()
            .map { editorWidget.state.size == 0 }
            .startWith(true)

        // distinctUntilChanged stops repeated equal results from rewriting watermarkVisible.
        combineBooleans(isUnlockObservable, collageChangeObservable)
            .distinctUntilChanged()
            .subscribe { watermarkWidget.watermarkVisible.value = it }
            .addTo(disposables)
    }
}
