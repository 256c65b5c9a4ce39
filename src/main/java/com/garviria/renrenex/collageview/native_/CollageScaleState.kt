package com.garviria.renrenex.collageview.native_

import com.garviria.common.CBSize
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * Holds the size of the collage view and the scale ratio between it and the collage canvas size.
 */
class CollageScaleState {
    val sizeSubject: BehaviorSubject<CBSize> = BehaviorSubject.create()
    val scaleRelay: BehaviorRelay<Float> = BehaviorRelay.create()

    private val disposables = CompositeDisposable()

    /**
     * The view-to-canvas scale, replaying the latest one.
     */
    fun scale(): Observable<Float> = scaleRelay.hide()

    /**
     * clear, unlike dispose, leaves the container usable, so observeWidget can be called again.
     */
    fun clearDisposables() {
        disposables.clear()
    }

    /**
     * Either size changing recomputes the scale from widths only as (view width + 1) / canvas
     * width, e.g. a 1079 view over a 540 canvas gives 2.0; a zero canvas width gives an infinite
     * or NaN float.
     */
    fun observeWidget(collageWidget: CollageWidgetPresenter) {
        Observable.combineLatest(
                sizeSubject,
                collageWidget.canvasSize,
                BiFunction { viewSize: CBSize, widgetSize: CBSize ->
                    (viewSize.width + 1) / widgetSize.width.toFloat()
                }
        )
                .subscribe { scaleRelay.accept(it) }
                .addTo(disposables)
    }
}
