package com.garviria.renrenex.editor.protocol

import com.garviria.renrenex.touch.CTouchEvent
import presenter.Presenter
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject

abstract class GlFilterBase: Presenter {
    // Completes when this presenter is stopped.
    val stopSignal = CompletableSubject.create()
    /**
     * stopSignal completes only once; later stop calls change nothing.
     */
    override fun stop() {
        stopSignal.onComplete()
    }

    /** A handler starts when the view hands it the gestures (handleGestures). */
    override fun start() {}

    /**
     * Receives a stream of gestures, each itself a stream of CTouchEvent.
     */
    abstract fun handleGestures(gestures: Observable<Observable<CTouchEvent>>)
}
