/*
 * Builds the state of the effect menu and sends each menu tap to the matching editor panel. The
 * option list is built once from the effect state manager when the controller is created.
 * optionStates recombines that list whenever the crop-changed flag from the photo effect
 * controller or the applied-effects list emits, and marks each option as changed or not.
 * applyImageEffectOption opens the crop picker, a sub-panel, a slider or the magic-effects view,
 * depending on the option type, and then reports the effect name to analytics.
 */
package com.garviria.renrenex.photoeffect.domain

import android.annotation.SuppressLint
import app.effect.preset.EffectStateManager
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import crop.ImageEffectOption
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

class EffectOptionsController(
    private val photoEffectWidget: PhotoEffectController,
    private val photoEffectScopedRepository: EffectStateManager,
    private val eventSender: AnalyticsEvents,
) {

    private val imageEffectOptions: List<ImageEffectOption> =
        photoEffectScopedRepository.buildEffectMenuItems()

    private val disposables = CompositeDisposable()

    val optionStates: Observable<List<ImageEffectOptionUiModel>>

    init {
        // combineLatest emits nothing until both sources have emitted at least once. After that,
        // every emission from either source rebuilds the whole option list.
        optionStates = Observable.combineLatest(
            photoEffectWidget.effectChangedSubject,
            photoEffectScopedRepository.observeAppliedEffects(),
            BiFunction<Boolean, List<ImageEffect>, List<ImageEffectOptionUiModel>> { cropChanged, effectsApplied ->
                imageEffectOptions.map { option ->
                    val isChanged = when (option.type) {
                        // Filter and overlay options count as changed when any applied effect's
                        // name is downloaded in the matching repository, not only when that effect
                        // belongs to this option.
                        ImageEffectOption.ImageEffectType.LutFilter -> effectsApplied.any {
                            photoEffectScopedRepository.getFilterRepository().isDownloaded(
                                it.name
                            )
                        }
                        ImageEffectOption.ImageEffectType.Overlay -> effectsApplied.any {
                            photoEffectScopedRepository.getOverlayRepository().isDownloaded(
                                it.name
                            )
                        }
                        ImageEffectOption.ImageEffectType.Crop -> cropChanged
                        // An adjustment option is changed when an applied effect's name equals the
                        // adjustment's id.
                        ImageEffectOption.ImageEffectType.Adjustment -> effectsApplied.any { it.name == option.adjustment?.id }
                        // Magic effects are never marked as changed, and they are the only options
                        // flagged as beta.
                        ImageEffectOption.ImageEffectType.MagicEffects -> false
                    }
                    ImageEffectOptionUiModel(
                        option,
                        isChanged,
                        isBetaFeature = option.type == ImageEffectOption.ImageEffectType.MagicEffects
                    )
                }
            })
    }

    @SuppressLint("CheckResult")
    fun applyImageEffectOption(imageEffectOption: ImageEffectOption) {
        // Each branch opens its UI and yields the name sent to analytics. Crop, filter, overlay
        // and style transfer use fixed labels, while adjustments use the adjustment id.
        val effectName = when (imageEffectOption.type) {
            ImageEffectOption.ImageEffectType.Crop -> {
                photoEffectWidget.showCropPicker(imageEffectOption)
                "crop"
            }
            ImageEffectOption.ImageEffectType.LutFilter -> {
                photoEffectWidget.showSubPanel(
                    imageEffectOption,
                    photoEffectScopedRepository.getAppliedFilterEffect(),
                    EffectType.LUTFilter
                )
                "filter"
            }
            ImageEffectOption.ImageEffectType.Overlay -> {
                photoEffectWidget.showSubPanel(
                    imageEffectOption,
                    photoEffectScopedRepository.getAppliedOverlayEffect(),
                    EffectType.OverlayFilter
                )
                "overlay"
            }
            ImageEffectOption.ImageEffectType.Adjustment -> {
                // With no adjustment, the method returns before showing anything, so no analytics
                // event is sent.
                val adjustment = imageEffectOption.adjustment ?: return
                photoEffectWidget.switchToSlider(adjustment)
                adjustment.id
            }
            ImageEffectOption.ImageEffectType.MagicEffects -> {
                photoEffectWidget.showAlroVia(imageEffectOption)
                "style transfer"
            }
            else -> ""
        }

        // The empty name from the fallback branch suppresses the analytics event.
        if (effectName.isNotEmpty()) {
            eventSender.enterEffectEdit(effectName)
        }
    }

    fun reset() {}

    fun clearDisposables() {
        disposables.clear()
    }
}
