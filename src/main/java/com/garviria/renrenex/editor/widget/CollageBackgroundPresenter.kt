/*
 * Publishes the collage background to two relays. On start it emits a default background, then
 * forwards every background from the source signal until stop. Each background goes to one relay
 * whole and to the other as its transformation alone.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.common.CBSize
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.BackgroundTransformation
import collage.CollageScrap
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxrelay2.BehaviorRelay

class CollageBackgroundPresenter(
    private val backgroundSourceSignal: Observable<Background>,
    val collageSizeSignal: Observable<CBSize>,
    private val defaultBackground: Background = Background.transparent
) : CollageScrap {

    private val disposables = CompositeDisposable()

    /**
     * The background is pushed before its transformation, so a subscriber to both sees the new
     * background first.
     */
    private fun applyBackground(background: Background) {
        backgroundSubject.accept(background)
        backgroundStyleSubject.accept(background.transformation)
    }

    val backgroundSubject = BehaviorRelay.create<Background>()

    /**
     * Seeded with a default transformation, so subscribers get a style even before start, while
     * backgroundSubject stays empty until start.
     */
    val backgroundStyleSubject = BehaviorRelay.createDefault<BackgroundTransformation>(
        BackgroundTransformation()
    )

    override fun start() {
        // The default goes out first, so both relays hold a value even if the source never emits.
        applyBackground(defaultBackground)
        backgroundSourceSignal
            .subscribe { applyBackground(it) }
            .addTo(disposables)
    }

    override fun stop() {
        // clear rather than dispose keeps the container usable, so start can subscribe again after
        // stop.
        disposables.clear()
    }
}
