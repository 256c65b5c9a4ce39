/*
 * Backs FilterEffectPresenter's lookup and observation hooks with EffectStateManager's overlay
 * effects; the other four constructor arguments go straight to the base class. The selected-effect
 * stream merges the current overlay with the thumbnail list.
 */
package com.garviria.renrenex.photoeffect.domain

import app.effect.preset.EffectStateManager
import app.effect.preset.EffectWithThumbnail
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.photoeffect.effect.FilterEffect
import crop.Effect
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

class ScopedEffectSelector(
    private val photoEffectScopedRepository: EffectStateManager,
    applyEffect: (effect: FilterEffect?, intensityValue: Int) -> Unit,
    switchToSlider: (effect: Effect) -> Unit,
    eventSender: AnalyticsEvents,
    showVipPurchaseDialog: (proPackageId: String) -> Unit
) : FilterEffectPresenter<FilterEffect>(
    applyEffect,
    switchToSlider,
    eventSender,
    showVipPurchaseDialog
) {
    override fun findEffectById(id: String) =
        photoEffectScopedRepository.findOverlayThumbnail(id)

    override fun observeEffectList(): Observable<List<EffectWithThumbnail<FilterEffect>>> =
        photoEffectScopedRepository.observeOverlayThumbnails()

    /**
     * combineLatest emits only once both sources have emitted, then again on each change;
     * filtering out empty lists keeps list.first() from throwing. Example: current name x with
     * list [a, b] yields a.
     */
    override fun observeSelectedEffect(): Observable<EffectWithThumbnail<FilterEffect>> =
        Observables.combineLatest(
            photoEffectScopedRepository.observeOverlayEffect(),
            photoEffectScopedRepository.observeOverlayThumbnails().filter { it.isNotEmpty() }
        ) { currentEffect, list ->
            // falls back to the first effect when there is no current one or it is not in the list
            val currentId = currentEffect.valueOrNull?.name
            currentId?.let { id -> list.firstOrNull { it.effect?.id == id } }
                ?: list.first()
        }

    /**
     * Unlike observeSelectedEffect there is no fallback to the first entry: it returns null when
     * there is no current overlay or it has no name.
     */
    override fun getSelectedEffect(): EffectWithThumbnail<FilterEffect>? =
        photoEffectScopedRepository.getCurrentOverlayEffect()?.name?.let { id ->
            findEffectById(id)
        }
}
