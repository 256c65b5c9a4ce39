package com.garviria.renrenex.photoeffect.domain

import app.effect.preset.EffectStateManager
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.misaro.domain.AlroViaInteractor
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import crop.EditMode
import crop.ImageEditor
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

class EffectPanelViewModel(
    private val eventSender: AnalyticsEvents,
    photoEffectScopedRepository: EffectStateManager,
    alroViaInteractor: AlroViaInteractor,
    image: ImageEditor,
) {

    /**
     * State changes when user start and stop pressed the original button,
     * - true when pressed, false on release
     */
    val pressedSubject = PublishRelay.create<Boolean>()

    val dismissSubject = PublishRelay.create<Unit>()

    /**
     * Presses from [pressedSubject] are only forwarded while this is true.
     */
    val pressedState = BehaviorRelay.createDefault(true)

    /**
     * Receives the pressed state while [pressedState] is true.
     */
    val enabledState = BehaviorRelay.createDefault(false)

    /***********************************************************
     * Immutable Output Streams
     ***********************************************************/

    /**
     * True when an effect or magic effect is applied in the current mode,
     * always false while cropping
     */
    val effectPanelState: Observable<Boolean> =
        Observables.combineLatest(
            photoEffectScopedRepository.observeAppliedEffects(),
            image.modeChanges,
            alroViaInteractor.observeEffectName(),
        ) { appliedEffects, mode, selectedAlroViaId ->
            when (mode) {
                // Counts as applied unless there are no effects and the magic effect is
                // "Original".
                EditMode.EFFECT -> {
                    !(appliedEffects.isEmpty() && selectedAlroViaId == "Original")
                }

                EditMode.DEFAULT -> {
                    !(appliedEffects.isEmpty() && selectedAlroViaId == "Original")
                }

                // Cropping forces false whatever effects are applied.
                EditMode.CROP -> false

                // Only the magic effect counts here; applied filter effects are ignored.
                EditMode.STYLE_TRANSFER -> {
                    selectedAlroViaId != "Original"
                }
            }
        }

    /**
     * True in default mode when an effect, a magic effect or a crop is applied
     */
    val resultStream: Observable<Boolean> =
        image.modeChanges.withLatestFrom(
            photoEffectScopedRepository.observeAppliedEffects(),
            alroViaInteractor.observeEffectName(),
        )
        { imageMode, appliedEffects, selectedAlroViaId ->
            imageMode == EditMode.DEFAULT &&
                (appliedEffects.isNotEmpty() || selectedAlroViaId != "Original" || image.getCropOption() != null)
        }

    private val disposables = CompositeDisposable()

    /**
     * Each call adds another subscription. Call it again after clearDisposables to resume
     * forwarding presses.
     */
    fun subscribePressedState() {
        // Emits only once a press has arrived, since pressedState starts with a value. Any later
        // pressedState change re-emits the last press.
        val disposable = Observable.combineLatest(
            pressedSubject,
            pressedState,
            BiFunction { pressed: Boolean, enabled: Boolean -> pressed to enabled },
        )
            .subscribe {
                val isPressed = it.first
                // While disabled, presses are dropped and enabledState keeps its last value.
                if (!it.second) return@subscribe
                // The analytics event fires on press only, not on release.
                if (isPressed) eventSender.showEffectOriginalPhoto()
                enabledState.accept(isPressed)
            }
        disposable.addTo(disposables)
    }

    fun clearDisposables() {
        // clear() disposes the current subscriptions but leaves the container usable for new ones.
        disposables.clear()
    }
}
