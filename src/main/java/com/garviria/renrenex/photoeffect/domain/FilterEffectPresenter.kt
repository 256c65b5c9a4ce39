/*
 * Drives a filter picker for one effect type T. Subclasses supply the effect list, the selected
 * effect and a lookup by id, and this class turns them into UI models and applies the user's
 * choices. Taps enter through emitFilterUiModel into a PublishRelay, which drops values that have
 * no subscriber, so subscribeFilterUiModels must run before taps arrive. The restored id and
 * intensity and the last tapped filter live in mutable fields shared by the tap handler,
 * restoreSelectedFilter and applyCurrentSelection. All subscriptions go into one composite that
 * clearSubscriptions empties.
 */
package com.garviria.renrenex.photoeffect.domain

import android.content.Context
import app.effect.preset.EffectWithThumbnail
import app.alrovia.VipStatus
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.photoeffect.effect.FilterEffect
import com.garviria.renrenex.photoeffect.effect.FilterItemMapper
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.observeIoObservable
import crop.Effect
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxrelay2.PublishRelay

abstract class FilterEffectPresenter<T : Effect>(
    private val applyEffect: (effect: T?, intensity: Int) -> Unit,
    private val switchToSlider: (effect: Effect) -> Unit,
    private val eventSender: AnalyticsEvents,
    private val showVipPurchaseDialog: (effectId: String) -> Unit
) {
    val context: Context = ServiceLocator.get(Context::class.java)
    private val purchaseRepository = ServiceLocator.get(PurchaseRepository::class.java)

    /**
     * selectedId and intensity are set only by restoreSelectedFilter and read only by
     * applyCurrentSelection. selectedFilter is also updated by the tap handler.
     */
    private var selectedId: String? = null
    private var intensity: Int = 0
    private var selectedFilter: T? = null

    protected abstract fun observeEffectList(): Observable<List<EffectWithThumbnail<T>>>
    abstract fun observeSelectedEffect(): Observable<EffectWithThumbnail<T>>

    abstract fun getSelectedEffect(): EffectWithThumbnail<T>?
    abstract fun findEffectById(id: String): EffectWithThumbnail<T>?

    private val filterUiModels = PublishRelay.create<FilterUiModel>()
    val applyRelay = PublishRelay.create<Unit>()

    private val disposables = CompositeDisposable()

    fun clearSubscriptions() {
        disposables.clear()
    }

    /**
     * Nothing is emitted until the list, the selected effect and the subscription flag have each
     * emitted once. After that, any change rebuilds every item, passing the selected effect and
     * the VIP flag to the mapper for each one.
     */
    fun observeFilterUiModels(): Observable<List<FilterUiModel>> {
        return Observable.combineLatest(
            observeEffectList(),
            observeSelectedEffect(),
            purchaseRepository.subscriptionChanges,
            Function3<List<EffectWithThumbnail<T>>, EffectWithThumbnail<T>, Boolean, List<FilterUiModel>> { list, selectedEffect, isVipUser ->
                list.map { effect ->
                    FilterItemMapper.toFilterItem(
                        context,
                        effect.effect,
                        effect.thumbnail,
                        selectedEffect.effect,
                        isVipUser
                    )
                }
            })
    }

    fun applyCurrentSelection() {
        val id = selectedId
        applyEffect.invoke(
            if (id == null || intensity == 0) {
                null
            } else {
                findEffectById(id)?.effect
            }, intensity
        )
        applyRelay.accept(Unit)
    }

    fun trackFilterSelection() {
        applyRelay.accept(Unit)
        // Falls back to none when no effect is selected. The third argument is always sent empty.
        val selectedFilterId = getSelectedEffect()?.effect?.id ?: "none"
        eventSender.finishEffectEdit("filter", selectedFilterId, "")
    }

    private fun isLockedForVip(filter: T, vipBadgeStatus: VipStatus): Boolean {
        // Besides answering the question, this shows the purchase dialog when the filter is a VIP
        // FilterEffect and the status is VipBeforePurchase. Types other than FilterEffect are
        // never locked.
        return if (filter is FilterEffect && filter.isVip && vipBadgeStatus == VipStatus.VipBeforePurchase) {
            showVipPurchaseDialog(filter.id)
            true
        } else false
    }

    fun emitFilterUiModel(filterUiModel: FilterUiModel) {
        filterUiModels.accept(filterUiModel)
    }

    fun subscribeFilterUiModels() {
        filterUiModels
            .observeIoObservable()
            .subscribe { filterUiModel ->
                val currentSelectedFilter: T? = selectedFilter
                val nextSelectedFilter = findEffectById(filterUiModel.filterId)?.effect
                if (nextSelectedFilter != null) {
                    // Tapping the filter that is already selected opens its slider instead of
                    // applying it again.
                    if (currentSelectedFilter == nextSelectedFilter) {
                        switchToSlider(currentSelectedFilter)
                    } else {
                        // A locked filter makes return@subscribe skip the assignment below, so the
                        // previous selection stays in place.
                        if (!isLockedForVip(nextSelectedFilter, filterUiModel.vipStatus)) {
                            // A newly chosen filter starts at its minIntensity.
                            applyEffect(nextSelectedFilter, nextSelectedFilter.minIntensity)
                        } else return@subscribe
                    }
                } else {
                    // An id with no matching effect applies null with intensity 0, and
                    // selectedFilter then becomes null.
                    applyEffect(null, 0)
                }
                selectedFilter = nextSelectedFilter
            }
            .addTo(disposables)
    }

    fun restoreSelectedFilter(id: String?, intensity: Int) {
        // firstElement takes only the first non-empty list, so each call restores once, and
        // findEffectById runs only after effects are loaded.
        observeEffectList()
            .filter { it.isNotEmpty() }
            .firstElement()
            .subscribe {
                // Restore the selection once the effect list is available.
                selectedId = id
                // An unknown id leaves selectedFilter null while selectedId still keeps the id.
                selectedFilter = if (id != null) findEffectById(id)?.effect else null
                this.intensity = intensity
            }.addTo(disposables)
    }
}
