/*
 * Turns slider input into effect applications for one current effect. setEffect stores the effect
 * and its starting value and pushes the range and starting value out through BehaviorRelays, while
 * updateIntensity feeds the slider stream. subscribeStreams must run before any relay emits,
 * because a PublishRelay drops values that arrive with no subscriber. clear disposes those
 * subscriptions, and subscribeStreams can attach them again afterwards.
 */
package com.garviria.renrenex.photoeffect.domain

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import crop.Effect
import kotlin.Triple
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class EffectIntensityController(
    private val applyEffect: (effect: Effect, intensityValue: Int) -> Unit
) {
    /**
     * Fed only by updateIntensity; values sent while sliderEnabled is false are dropped by the
     * filter, not queued.
     */
    private val intensityInput = PublishRelay.create<Int>()
    val applyRelay = PublishRelay.create<Unit>()
    val confirmRelay = PublishRelay.create<Unit>()

    //effect, value, isConfirm
    val sliderStateRelay = BehaviorRelay.create<Triple<Effect, Int, Boolean>>()


    private val disposables = CompositeDisposable()

    val intensityRelay = BehaviorRelay.create<Int>()
    val intensityRangeRelay = BehaviorRelay.create<IntRange>()

    var currentEffect: Effect? = null
        private set

    var sliderEnabled = false

    private var initialIntensity: Int = 0
    var intensity: Int = 0
        private set

    private fun updateEffect(value: Effect?) {
        // Setting the same effect again returns early, so its range is not re-emitted; an effect
        // with no range leaves the previous range in the relay.
        if (currentEffect == value) return
        currentEffect = value
        value?.intensityRange?.let {
            intensityRangeRelay.accept(it)
        }
    }

    private fun updateInitialIntensity(value: Int) {
        intensityRelay.accept(value)
        initialIntensity = value
    }

    fun updateIntensity(value: Int) {
        intensityInput.accept(value)
        intensity = value
    }

    fun subscribeStreams() {
        // intensity changes, applied only while the slider is enabled
        intensityInput
            .filter { sliderEnabled }
            .subscribe {
                val effect = currentEffect ?: return@subscribe
                applyEffect(effect, it)
            }.addTo(disposables)

        // apply the initial intensity
        applyRelay.subscribe {
            val effect = currentEffect ?: return@subscribe
            // Uses the starting value from setEffect, not the latest slider value, and sends false
            // as the confirm flag.
            applyEffect(effect, initialIntensity)

            sliderStateRelay.accept(Triple(effect, initialIntensity, false))
        }.addTo(disposables)

        // confirm
        confirmRelay.subscribe {
            val effect = currentEffect ?: return@subscribe
            sliderStateRelay.accept(Triple(effect, intensity, true))

            applyEffect(effect, intensity)
        }.addTo(disposables)
    }

    fun setEffect(effect: Effect, initValue: Int) {
        // The effect is set first, so the intensity pushed next is applied to the new effect
        // rather than the previous one when the slider is enabled.
        updateEffect(effect)
        updateIntensity(initValue)
        updateInitialIntensity(initValue)
    }

    fun clear() {
        disposables.clear()
    }

}
