/*
 * Keeps the text style choices in relays seeded from the constructor defaults. Between start() and
 * stop(), bending is mirrored into straightRelay; stop() completes stopSignal, and start()
 * replaces a completed one.
 */
package com.garviria.renrenex.textpicker.widget

import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.model.collage.scrap.TextModel
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.subscribeWhile
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.SingleSubject
import com.jakewharton.rxrelay2.BehaviorRelay

class TextStylePresenter(
    textModelChanged: Observable<TextModel>,
    defaultOutline: Boolean,
    defaultAlignment: String,
    defaultBending: Float,
    defaultKerning: Float,
) : EditorMessage {
    private var stopSignal = CompletableSubject.create()

    // True while the text is not bent
    val straightRelay = ValueSubject(defaultBending == 0f)

    val outlineEnabled = BehaviorRelay.createDefault(defaultOutline)

    val alignment = BehaviorRelay.createDefault(defaultAlignment)

    val bending = BehaviorRelay.createDefault(defaultBending)

    val kerning = BehaviorRelay.createDefault(defaultKerning)

    val hasText: Observable<Boolean> = textModelChanged
        .map { it.text.isNotEmpty() }

    val confirmSubject = SingleSubject.create<Unit>()

    val dismissSubject = SingleSubject.create<Unit>()

    override fun start() {
        // A completed subject stays completed, so on start, stop, start the new subscription would
        // get an already finished signal without this swap.
        if (stopSignal.hasComplete()) stopSignal = CompletableSubject.create()
        // BehaviorRelay replays its current value, so straightRelay is set at once;
        // distinctUntilChanged turns bending 0.3 then 0.5 into a single false.
        bending
            .map { it == 0f }
            .distinctUntilChanged()
            .subscribeWhile(stopSignal, onNext = straightRelay::set)
    }

    override fun stop() {
        stopSignal.onComplete()
    }
}
