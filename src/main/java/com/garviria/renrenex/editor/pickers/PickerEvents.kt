/*
 * Bundles the subjects that a picker UI emits into and a controller subscribes to; stop only
 * completes a private signal and leaves every subject open.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.editor.protocol.EditorMessage
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject

class PickerEvents : EditorMessage {

    override fun start() {
    }

    override fun stop() {
        stopSignal.onComplete()
    }

    val openRequests: PublishSubject<Unit> = PublishSubject.create()
    val modeTwoTaps: PublishSubject<Unit> = PublishSubject.create()
    val modeZeroTaps: PublishSubject<Unit> = PublishSubject.create()
    val modeOneTaps: PublishSubject<Unit> = PublishSubject.create()
    val closeEvents: PublishSubject<Unit> = PublishSubject.create()

    val stepValues: PublishSubject<Int> = PublishSubject.create()
    val levelValues: PublishSubject<Int> = PublishSubject.create()
    val rateValues: PublishSubject<Int> = PublishSubject.create()
    /**
     * Starts at -1, so each new subscriber receives -1 at once; CollageAdjustPicker forwards that
     * -1 to adjustments.step as soon as it binds.
     */
    val currentMode: BehaviorSubject<Int> = BehaviorSubject.createDefault(-1)

    private val stopSignal: CompletableSubject = CompletableSubject.create()
}
