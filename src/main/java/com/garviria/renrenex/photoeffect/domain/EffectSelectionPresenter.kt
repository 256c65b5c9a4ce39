/*
 * Supplies the filter list and the current selection to the shared FilterEffectPresenter logic by
 * reading them from the EffectStateManager, while the callbacks passed in go straight to the base
 * class.
 */
package com.garviria.renrenex.photoeffect.domain

import app.effect.preset.EffectStateManager
import app.effect.preset.EffectWithThumbnail
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.photoeffect.effect.FilterEffect
import crop.Effect
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

class EffectSelectionPresenter(
    private val photoEffectScopedRepository: EffectStateManager,
    applyEffect: (filterEffect: FilterEffect?, position: Int) -> Unit,
    switchToSlider: (effect: Effect) -> Unit,
    eventSender: AnalyticsEvents,
    showVipPurchaseDialog: (filter: String) -> Unit,
) : FilterEffectPresenter<FilterEffect>(
    applyEffect,
    switchToSlider,
    eventSender,
    showVipPurchaseDialog,
) {
    override fun observeEffectList(): Observable<List<EffectWithThumbnail<FilterEffect>>> {
        return photoEffectScopedRepository.observeFilterThumbnails()
    }

    override fun findEffectById(id: String): EffectWithThumbnail<FilterEffect>? {
        return photoEffectScopedRepository.findFilterThumbnail(id)
    }

    override fun getSelectedEffect(): EffectWithThumbnail<FilterEffect>? {
        // Gives null when no LUT effect is current or it has no name; otherwise the name is looked
        // up as a filter id, which can also give null.
        return photoEffectScopedRepository.getCurrentLutEffect()?.name?.let { findEffectById(it) }
    }

    override fun observeSelectedEffect(): Observable<EffectWithThumbnail<FilterEffect>> {
        // Emits only once the thumbnail list is non-empty, so first() below cannot throw; a
        // selected id with no matching thumbnail, or no selection at all, falls back to the first
        // thumbnail.
        return Observables.combineLatest(
            photoEffectScopedRepository.observeLutEffect(),
            photoEffectScopedRepository.observeFilterThumbnails().filter { it.isNotEmpty() },
        ) { selectedEffect, thumbnails ->
            selectedEffect.valueOrNull?.name?.let { id ->
                thumbnails.find { effectWithThumbnail -> effectWithThumbnail.effect?.id == id } ?: thumbnails.firstOrNull()
            } ?: thumbnails.first()
        }
    }
}
