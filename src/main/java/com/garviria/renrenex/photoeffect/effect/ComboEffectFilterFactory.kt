/*
 * Combines a LUT filter, eleven tonal adjustments and an overlay filter into one GPUImage filter
 * chain for a photo. Callers pass effects to applyEffect, or to applyEffects, which resets
 * everything first. Each intensity is written through a FilterAdjustmentProperty delegate whose
 * callback pushes the value to its filter. Swapping the LUT or overlay effect marks the chain
 * dirty, and buildFilterChain rebuilds only while dirty, caching the result for getFilter and
 * createFilter. Effect swaps and chain building both lock this instance through
 * synchronizedUpdate.
 */
package com.garviria.renrenex.photoeffect.effect

import android.content.Context
import app.effect.preset.EffectRepository
import app.effect.preset.EffectStore
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment.Brightness
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment.Contrast
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment.Fade
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment.Highlights
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment.Saturation
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment.Shadows
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment.Sharpen
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment.Tint
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment.Vibrance
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment.Vignette
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment.Warmth
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logWarning
import crop.Effect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import photo.adjustment.BlurAdjustment
import photo.adjustment.ClarityAdjustment
import photo.adjustment.DuoAdjustmentGroup
import photo.adjustment.ExposureAdjustment
import photo.adjustment.LookAdjustmentGroup
import photo.adjustment.SaturationAdjustment
import photo.adjustment.ShadowAdjustment
import photo.adjustment.TemperatureAdjustment
import photo.adjustment.TripleAdjustmentGroup
import photo.adjustment.VignetteAdjustment
import photo.adjustment.WhiteBalanceAdjustment

class ComboEffectFilterFactory(context: Context) {

    /**
     * Holds the application context rather than the caller's, and buildFilterChain uses it to load
     * the input bitmaps of the LUT and overlay proxies.
     */
    private val context: Context = context.applicationContext

    /**
     * Each proxy is created from the matching effect when a new non-null effect is set, and is
     * nulled only by the clear methods.
     */
    private var lutFilter: FilterEffectProxy? = null
    private var overlayFilter: FilterEffectProxy? = null

    private var lutEffect: FilterEffect? = null
    private var overlayEffect: FilterEffect? = null

    private val lutEffectRepository = ServiceLocator.get(EffectRepository::class.java)
    private val overlayEffectRepository = ServiceLocator.get(EffectStore::class.java)

    /**
     * LUT intensity ranges from 0 to 100 and starts at 0. The callback reaches the proxy only if
     * one exists, so a value set before any LUT effect only affects whether buildFilterChain adds
     * the LUT later.
     */
    private var lutIntensity by FilterAdjustmentProperty(
        "lut",
        0,
        0..100
    ) { lutFilter?.setIntensity(it.toFloat()) }

    private var overlayIntensity by FilterAdjustmentProperty(
        "overlay",
        0,
        0..100
    ) { overlayFilter?.setIntensity(it.toFloat()) }

    /**
     * Each adjustment property forwards new values to its own filter, so the first callback or
     * chain build that touches a filter creates it through lazy.
     */
    private var brightness by FilterAdjustmentProperty(
        Brightness
    ) { brightnessFilter.applyIntensity(it) }

    private var contrast by FilterAdjustmentProperty(
        Contrast
    ) { contrastFilter.applyIntensity(it) }

    private var saturation by FilterAdjustmentProperty(
        Saturation
    ) { saturationFilter.applyIntensity(it) }

    private var vibrance by FilterAdjustmentProperty(
        Vibrance
    ) { vibranceFilter.applyIntensity(it) }

    private var highlights by FilterAdjustmentProperty(
        Highlights
    ) { highlightsFilter.applyIntensity(it) }

    private var shadows by FilterAdjustmentProperty(
        Shadows
    ) { shadowsFilter.applyIntensity(it) }

    private var warmth by FilterAdjustmentProperty(
        Warmth
    ) { warmthFilter.applyIntensity(it) }

    private var tint by FilterAdjustmentProperty(
        Tint
    ) { tintFilter.applyIntensity(it) }

    private var fade by FilterAdjustmentProperty(
        Fade
    ) { fadeFilter.applyIntensity(it) }

    private var sharpen by FilterAdjustmentProperty(
        Sharpen
    ) { sharpenFilter.applyIntensity(it) }

    private var vignette by FilterAdjustmentProperty(
        Vignette
    ) { vignetteFilter.applyIntensity(it) }

    private val brightnessFilter by lazy { ExposureAdjustment() }
    private val contrastFilter by lazy { DuoAdjustmentGroup() }
    private val saturationFilter by lazy { SaturationAdjustment() }
    private val vibranceFilter by lazy { TemperatureAdjustment() }
    private val highlightsFilter by lazy { ShadowAdjustment() }
    private val shadowsFilter by lazy { ClarityAdjustment() }
    private val warmthFilter by lazy { WhiteBalanceAdjustment() }
    private val tintFilter by lazy { TripleAdjustmentGroup() }
    private val fadeFilter by lazy { LookAdjustmentGroup() }
    private val sharpenFilter by lazy { BlurAdjustment() }
    private val vignetteFilter by lazy { VignetteAdjustment() }

    /**
     * Starts dirty so that the first getFilter or createFilter call builds a real chain instead of
     * returning this empty group.
     */
    private var filterChain = GPUImageFilterGroup()
    private var filterChainDirty = true

    private fun setIntensityForLookUpTableFilter(effect: FilterEffect, intensity: Int) {
        // The range check throws IllegalArgumentException before the effect is swapped, so a value
        // such as 150 leaves the current LUT and intensity untouched.
        require(intensity in 0..100)
        setLutEffect(effect)
        lutIntensity = intensity
    }

    private fun setIntensityForOverlayFilter(effect: FilterEffect, intensity: Int) {
        require(intensity in 0..100)
        setOverlayEffect(effect)
        overlayIntensity = intensity
    }

    private fun setLutEffect(effect: FilterEffect?) {
        // Reapplying the same effect, for example when only its slider moves, returns here without
        // marking the chain dirty or creating a new proxy.
        if (lutEffect == effect) return
        synchronizedUpdate {
            lutEffect = effect
            markFilterChainDirty()
            lutEffect?.let { lutFilter = FilterEffectProxy.create(it) }
        }
    }

    private fun setOverlayEffect(effect: FilterEffect?) {
        if (overlayEffect == effect) return
        synchronizedUpdate {
            overlayEffect = effect
            markFilterChainDirty()
            // For a null effect this returns early, so the previous proxy stays in overlayFilter
            // until clearOverlayEffect nulls it.
            if (overlayEffect == null) return@synchronizedUpdate
            overlayEffect?.let { overlayFilter = FilterEffectProxy.create(it) }
        }
    }

    private fun setIntensityForImageAdjustment(effect: ImageAdjustments, intensity: Int) {
        // Each adjustment checks against its own intensityRange rather than a fixed 0..100.
        require(intensity in effect.intensityRange)
        when (effect) {
            Brightness -> brightness = intensity
            Contrast -> contrast = intensity
            Warmth -> warmth = intensity
            Saturation -> saturation = intensity
            Vibrance -> vibrance = intensity
            Highlights -> highlights = intensity
            Shadows -> shadows = intensity
            Tint -> tint = intensity
            Fade -> fade = intensity
            Sharpen -> sharpen = intensity
            Vignette -> vignette = intensity
        }
    }

    fun clearLutEffect() {
        // Marks the chain dirty only when a LUT was set, because setLutEffect returns early when
        // the effect is already null.
        setLutEffect(null)
        lutFilter = null
    }

    fun clearOverlayEffect() {
        setOverlayEffect(null)
        overlayFilter = null
    }

    /**
     * Locks on this instance, the same lock that buildFilterChain holds while it reads the effects
     * and intensities.
     */
    fun synchronizedUpdate(block: () -> Unit) = synchronized(this) { block.invoke() }

    fun applyEffects(effects: List<ImageEffect>) {
        // Resetting first means any effect missing from the list ends up cleared or at 0. If the
        // list holds the same effect twice, the later entry overwrites the earlier one.
        resetAll()
        effects.forEach { applyScrapEffect(it) }
    }

    // Looks the effect up among image adjustments, then LUT filters, then overlay filters.
    private fun applyScrapEffect(effect: ImageEffect) {
        if (applyMatchingEffect(
                ImageAdjustments.entries.toTypedArray(),
                effect,
                ::setIntensityForImageAdjustment
            )
        ) return

        // blockingGet blocks the calling thread until the repository returns. This fetch runs once
        // for every effect that is not an image adjustment.
        val lutEffects = lutEffectRepository.getEffects().blockingGet()
        if (applyMatchingEffect(lutEffects.toTypedArray(), effect, ::setIntensityForLookUpTableFilter)) return

        val overlayEffects = overlayEffectRepository.getEffects().blockingGet()
        if (applyMatchingEffect(
                overlayEffects.toTypedArray(),
                effect,
                ::setIntensityForOverlayFilter
            )
        ) return

        // An unmatched effect is only logged, and applyEffects goes on with the rest of the list.
        logWarning(TAG, msg = "Unknown effect: ${effect.name}")
    }

    private fun <T : Effect> applyMatchingEffect(
        items: Array<T>,
        effect: ImageEffect,
        apply: (T, Int) -> Unit
    ): Boolean {
        // The apply lambda returns Unit, which is non-null, so the result is true whenever an id
        // matches. Only the first item whose id equals effect.name is applied.
        return items.firstOrNull { it.id == effect.name }?.let { apply(it, effect.intensity) } != null
    }

    /**
     * Runs the same build as getFilter, but on the Default dispatcher instead of the caller's
     * thread.
     */
    suspend fun createFilter(): GPUImageFilter = withContext(Dispatchers.Default) {
        buildFilterChain()
    }

    fun getFilter(): GPUImageFilter = buildFilterChain()

    fun isFilterChainDirty(): Boolean = filterChainDirty

    fun markFilterChainDirty() {
        filterChainDirty = true
    }

    /**
     * Every assignment below runs its property callback, so filters that already exist receive
     * intensity 0.
     */
    fun resetAll() {
        clearLutEffect()
        clearOverlayEffect()

        lutIntensity = 0
        brightness = 0
        contrast = 0
        warmth = 0
        saturation = 0
        vibrance = 0
        highlights = 0
        shadows = 0
        tint = 0
        fade = 0
        sharpen = 0
        vignette = 0
    }

    fun applyEffect(effect: Effect, intensity: Int) {
        when (effect) {
            is ImageAdjustments -> setIntensityForImageAdjustment(effect, intensity)
            is FilterEffect -> {
                // An effect of type FilterType.LUT fills the LUT slot, and a filter effect of any
                // other type fills the overlay slot. Effects that are neither adjustments nor
                // filter effects throw.
                if (effect.filterType == FilterType.LUT) {
                    setIntensityForLookUpTableFilter(effect, intensity)
                } else {
                    setIntensityForOverlayFilter(effect, intensity)
                }
            }
            else -> throw IllegalArgumentException("Unknown effect type: ${effect.javaClass.canonicalName}")
        }
    }

    companion object {
        private val TAG = checkTag("GPUImageComboEffectFilter")
    }

    /**
     * Returns the cached chain until something marks it dirty. The flag is cleared before
     * rebuilding, and a fresh GPUImageFilterGroup replaces the old chain on every rebuild.
     */
    private fun buildFilterChain(): GPUImageFilter {
        if (!filterChainDirty) return filterChain
        filterChainDirty = false
        filterChain = GPUImageFilterGroup()

        synchronizedUpdate {
            var isEmpty = true
            // Wraps addFilter so the block can tell whether any filter was added.
            fun GPUImageFilterGroup.add(filter: GPUImageFilter) {
                addFilter(filter)
                isEmpty = false
            }

            // A local copy lets the compiler smart-cast the mutable property to non-null for the
            // calls below.
            val lutFilter = lutFilter
            if (lutEffect != null && lutIntensity != 0 && lutFilter != null) {
                // The LUT input bitmap is loaded before the filter is added to the chain.
                lutFilter.loadInputBitmap(context)
                filterChain.add(lutFilter.filter)
            }

            // Adjustments always follow this fixed order, whatever order they were applied in, and
            // an adjustment at 0 is left out. For example, with only warmth at 20 and vignette at
            // 40, the chain is warmth followed by vignette.
            if (brightness != 0) filterChain.add(brightnessFilter.filter)
            if (contrast != 0) filterChain.add(contrastFilter.filter)
            if (warmth != 0) filterChain.add(warmthFilter.filter)
            if (saturation != 0) filterChain.add(saturationFilter.filter)
            if (vibrance != 0) filterChain.add(vibranceFilter.filter)
            if (highlights != 0) filterChain.add(highlightsFilter.filter)
            if (shadows != 0) filterChain.add(shadowsFilter.filter)
            if (tint != 0) filterChain.add(tintFilter.filter)
            if (fade != 0) filterChain.add(fadeFilter.filter)
            if (sharpen != 0) filterChain.add(sharpenFilter.filter)
            if (vignette != 0) filterChain.add(vignetteFilter.filter)

            val overlayFilter = overlayFilter
            // The overlay is added last, so it sits on top of the LUT and all adjustments.
            if (overlayEffect != null && overlayIntensity != 0 && overlayFilter != null) {
                overlayFilter.loadInputBitmap(context)
                filterChain.add(overlayFilter.filter)
            }

            // An empty chain still needs a pass-through filter.
            if (isEmpty) filterChain.add(GPUImageFilter())
        }
        // Returns the newly built group, which stays cached until the chain is marked dirty again.
        return filterChain
    }
}
