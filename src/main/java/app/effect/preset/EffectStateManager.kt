/*
 * Keeps the editor's chosen effects in three reactive slots and merges them into one
 * applied-effects list. The slots are one optional LUT filter, one optional overlay and a list of
 * adjustments. initializeEffects must run first: it starts both thumbnail loads, seeds every slot
 * from a starting list, then subscribes a combineLatest that rebuilds the merged list whenever any
 * slot changes. The apply, clear and reset methods write only to the slots, while readers query
 * either the merged list or a slot directly. Every subscription is held in one CompositeDisposable
 * that clearSubscriptions empties.
 */
package app.effect.preset

import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.photoeffect.DrawableRes
import com.garviria.renrenex.photoeffect.EffectResIds
import com.garviria.renrenex.photoeffect.effect.FilterEffect
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.toOpt
import crop.Effect
import crop.EffectRenderer
import crop.ImageEffectOption
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxrelay2.BehaviorRelay

class EffectStateManager(
    private val thumbnailGenerator: EffectRenderer,
    private val filterEffectRepository: EffectRepository,
    private val overlayRepository: EffectStore
) {
    /**
     * Holds no value until the filter repository's load emits, so findFilterThumbnail returns null
     * before then.
     */
    private val filterThumbnails = BehaviorRelay.create<List<EffectWithThumbnail<FilterEffect>>>()
    private val overlayThumbnails = BehaviorRelay.create<List<EffectWithThumbnail<FilterEffect>>>()
    /**
     * Written only by the combineLatest in initializeEffects; before that its value is null and
     * getAppliedEffects returns an empty list.
     */
    private val appliedEffects = BehaviorRelay.create<List<ImageEffect>>()
    private val appliedOverlayEffect = BehaviorRelay.create<Opt<ImageEffect>>()
    private val appliedLutEffect = BehaviorRelay.create<Opt<ImageEffect>>()
    private val appliedAdjustmentEffect = BehaviorRelay.create<List<ImageEffect>>()

    private val disposables = CompositeDisposable()

    private fun loadFilterThumbnails() {
        filterEffectRepository
            .getEffects()
            .map {
                // The leading empty entry stands for "no effect"
                val filters = mutableListOf(Opt.empty<FilterEffect>())
                // Index 0 is always the empty entry, and the repository's filters follow in their
                // original order.
                filters.addAll(it.map{ filter -> Opt(filter)})
                filters.makeThumbnails()
            }
            .subscribe({
                filterThumbnails.accept(it)
            }, {
                // A failed load leaves the filter thumbnail list unset.
            })
            .addTo(disposables)
    }

    private fun loadOverlayThumbnails() {
        overlayRepository
            .getEffects()
            .map {
                // Same layout as the filter list, with the empty "no effect" entry first and the
                // overlays after it.
                val filters = mutableListOf(Opt.empty<FilterEffect>()) 
                filters.addAll(it.map{ filter -> Opt(filter)})
                filters.makeThumbnails()
            }
            .subscribe({
                overlayThumbnails.accept(it)
            }, {
                // A failed load leaves the overlay thumbnail list unset.
            })
            .addTo(disposables)
    }
    
    /**
     * Renders one thumbnail per entry. The empty entry is rendered with a null effect at intensity
     * 100, and a real effect at its own minIntensity.
     */
    private fun <T : Effect> List<Opt<T>>.makeThumbnails(): List<EffectWithThumbnail<T>> {
        return this.map {
            val filter = it.valueOrNull
            EffectWithThumbnail(
                it.valueOrNull,
                thumbnailGenerator.renderEffect(filter, filter?.minIntensity ?: 100)
            )
        }
    }

    /**
     * Returns the first effect whose name the filter repository reports as downloaded, or null for
     * a null list or no match.
     */
    private fun findFilterEffect(effects: List<ImageEffect>?): ImageEffect? {
        return effects?.firstOrNull {
            filterEffectRepository.isDownloaded(it.name)
        }
    }

    private fun findOverlayEffect(effects: List<ImageEffect>?): ImageEffect? {
        return effects?.firstOrNull {
            overlayRepository.isDownloaded(it.name)
        }
    }

    /**
     * The leading empty entry has a null effect, so it never matches a non-null id.
     */
    fun findFilterThumbnail(id: String): EffectWithThumbnail<FilterEffect>? =
        filterThumbnails.value?.firstOrNull { it.effect?.id == id }

    fun observeFilterThumbnails(): Observable<List<EffectWithThumbnail<FilterEffect>>> = filterThumbnails.hide()


    fun findOverlayThumbnail(id: String): EffectWithThumbnail<FilterEffect>? =
        overlayThumbnails.value?.firstOrNull { it.effect?.id == id }

    fun observeOverlayThumbnails(): Observable<List<EffectWithThumbnail<FilterEffect>>> = overlayThumbnails.hide()

    fun getOverlayRepository(): EffectStore = overlayRepository

    /**
     * Seeds the three slots before subscribing, so the merged list is filled at once. For example,
     * a starting list of [overlay O, LUT L, brightness] yields overlay O, LUT L and adjustments
     * [brightness].
     */
    fun initializeEffects(initialFendaVio: List<ImageEffect>?) {
        loadFilterThumbnails()
        loadOverlayThumbnails()

        val overlayEffect = findOverlayEffect(initialFendaVio)
        val filterEffect = findFilterEffect(initialFendaVio)
        // Keeps only entries whose name is a PhotoAdjustment id, in their input order; a null
        // starting list gives no adjustments.
        val adjustments = initialFendaVio?.filter { adjustmentId ->
            PhotoAdjustment.ids.contains(adjustmentId.name)
        } ?: emptyList()

        appliedLutEffect.accept(Opt(filterEffect))
        appliedOverlayEffect.accept(Opt(overlayEffect))
        appliedAdjustmentEffect.accept(adjustments)

        // combineLatest emits only once all three relays hold a value, which the accepts above
        // ensure. The merged order is always the overlay, then the LUT, then the adjustments.
        Observables.combineLatest(
            appliedOverlayEffect,
            appliedLutEffect,
            appliedAdjustmentEffect
        ) { overlay, lut, adjustments ->
            mutableListOf<ImageEffect>().apply {
                overlay.ifPresent { add(it) }
                lut.ifPresent { add(it) }
                addAll(adjustments)
            }
        }.subscribe(appliedEffects).addTo(disposables)
    }

    /**
     * Disposes the merged-list and load subscriptions, so appliedEffects stops following the slots
     * until initializeEffects subscribes again.
     */
    fun clearSubscriptions() {
        disposables.clear()
    }

    fun resetAppliedEffects() {
        appliedLutEffect.accept(Opt())
        appliedOverlayEffect.accept(Opt())
        appliedAdjustmentEffect.accept(emptyList())
    }

    /**
     * Keeps at most one entry per adjustment id. Setting brightness to 30 replaces any earlier
     * brightness entry, and a later call with intensity 0 removes it.
     */
    fun applyAdjustment(adjustment: PhotoAdjustment, intensity: Int) {
        // Works on a fresh copy, so the list the relay already emitted is left unchanged.
        val adjustmentEffects = appliedAdjustmentEffect.value.orEmpty().toMutableList()

        adjustmentEffects.removeIf { it.name == adjustment.id }
        if (intensity != 0) {
            adjustmentEffects.add(ImageEffect(adjustment.id, intensity))
        }

        appliedAdjustmentEffect.accept(adjustmentEffects)
    }

    /**
     * Overwrites the single LUT slot, so a newly chosen LUT replaces the previous one.
     */
    fun applyLutEffect(effect: FilterEffect, intensity: Int) {
        val filterInfo = effect.createScrapFilter(intensity)
        appliedLutEffect.accept(ImageEffect(effect.id, intensity, filterInfo).toOpt())
    }

    fun applyOverlayEffect(effect: FilterEffect, intensity: Int) {
        val filterInfo = effect.createScrapFilter(intensity)
        appliedOverlayEffect.accept(ImageEffect(effect.id, intensity, filterInfo).toOpt())
    }

    fun clearLutEffect() {
        appliedLutEffect.accept(Opt())
    }

    fun clearOverlayEffect() {
        appliedOverlayEffect.accept(Opt())
    }

    fun findAppliedEffect(id: String): ImageEffect? =
        appliedEffects.value?.firstOrNull { it.name == id }

    fun observeAppliedEffects(): Observable<List<ImageEffect>> = appliedEffects.hide()

    /**
     * Searches the merged list using the repository's download check, whereas getCurrentLutEffect
     * reads the LUT slot directly.
     */
    fun getAppliedFilterEffect(): ImageEffect? {
        return findFilterEffect(appliedEffects.value)
    }

    fun getAppliedOverlayEffect(): ImageEffect? {
        return findOverlayEffect(appliedEffects.value)
    }

    fun observeLutEffect(): Observable<Opt<ImageEffect>> {
        return appliedLutEffect.hide()
    }

    fun observeOverlayEffect(): Observable<Opt<ImageEffect>> {
        return appliedOverlayEffect.hide()
    }

    fun getAppliedEffects(): List<ImageEffect> {
        return appliedEffects.value.orEmpty()
    }

    /**
     * Returns null both when the LUT slot was cleared and when it was never seeded.
     */
    fun getCurrentLutEffect(): ImageEffect? {
        return appliedLutEffect.value?.valueOrNull
    }

    fun getCurrentOverlayEffect(): ImageEffect? {
        return appliedOverlayEffect.value?.valueOrNull
    }

    fun getFilterRepository(): EffectRepository {
        return filterEffectRepository
    }

    /**
     * Builds four fixed entries, each passing null for the adjustment, and then one entry per
     * PhotoAdjustment in declaration order that carries the adjustment itself.
     */
    fun buildEffectMenuItems(): List<ImageEffectOption> {
        val items = mutableListOf<ImageEffectOption>()

        items.addAll(listOf(
            ImageEffectOption(
                ImageEffectOption.ImageEffectType.MagicEffects,
                EffectResIds.magicEffects,
                DrawableRes.magicEffectsIcon,
                null,
            ),
            ImageEffectOption(
                ImageEffectOption.ImageEffectType.LutFilter,
                EffectResIds.lutFilter,
                DrawableRes.lutFilterIcon,
                null,
            ),
            ImageEffectOption(
                ImageEffectOption.ImageEffectType.Overlay,
                EffectResIds.overlay,
                DrawableRes.overlayIcon,
                null,
            ),
            ImageEffectOption(
                ImageEffectOption.ImageEffectType.Crop,
                EffectResIds.crop,
                DrawableRes.cropIcon,
                null,
            ),
        ))

        items.addAll(PhotoAdjustment.entries.map {
            ImageEffectOption(
                ImageEffectOption.ImageEffectType.Adjustment,
                it.priority,
                it.iconResId,
                it
            )
        })

        return items
    }
}
