/*
 * Lists eleven slider adjustments, each pairing an id with name and icon resources and a slider
 * range, and exposes them through the Effect interface. The intensity getters derive from these
 * values. The minimum is the range start, the maximum is fixed at 100, and the default is 0 for
 * every entry because none passes defaultValue. The companion set of ids lets callers check
 * whether an id string names one of these adjustments.
 */
package com.garviria.renrenex.photoeffect.effect

import com.garviria.renrenex.photoeffect.DrawableRes
import com.garviria.renrenex.photoeffect.EffectResIds
import crop.Effect

/**
 * Photo adjustment with slider-based intensity controls.
 *
 * @property sliderRange The range for the intensity slider in UI (e.g., -100..100 or 0..100)
 */
enum class PhotoAdjustment(
    override val id: String,
    val nameResId: Int,
    val iconResId: Int,
    private val sliderRange: IntRange,
    private val defaultValue: Int = 0,
    val categoryResId: Int? = null
) : Effect {
    /**
     * Signed ranges such as -100..100 let the slider move both ways from the default 0, while
     * Highlights, Shadows, Fade, Sharpen and Vignette start at 0.
     */
    Brightness(
        id = "brightness",
        nameResId = EffectResIds.brightness,
        iconResId = DrawableRes.icBrightness,
        sliderRange = -100..100
    ),
    Contrast(
        id = "contrast",
        nameResId = EffectResIds.contrast,
        iconResId = DrawableRes.icContrast,
        sliderRange = -100..100
    ),
    Warmth(
        id = "warmth",
        nameResId = EffectResIds.acceptSingleResult,
        iconResId = DrawableRes.icWarmth,
        sliderRange = -100..100
    ),
    Saturation(
        id = "saturation",
        nameResId = EffectResIds.mapPageJsonModels,
        iconResId = DrawableRes.icSaturation,
        sliderRange = -100..100
    ),
    Vibrance(
        id = "vibrance",
        nameResId = EffectResIds.invokeAsSingleSourceConcat,
        iconResId = DrawableRes.icVibrance,
        sliderRange = -100..100
    ),
    Highlights(
        id = "highlights",
        nameResId = EffectResIds.highlights,
        iconResId = DrawableRes.icHighlights,
        sliderRange = 0..100
    ),
    Shadows(
        id = "shadows",
        nameResId = EffectResIds.invokeAsSingleSourceFlatMap,
        iconResId = DrawableRes.icShadows,
        sliderRange = 0..100
    ),
    Tint(
        id = "tint",
        nameResId = EffectResIds.subscribeSaves,
        iconResId = DrawableRes.icTint,
        sliderRange = -100..100
    ),
    Fade(
        id = "fade",
        nameResId = EffectResIds.fade,
        iconResId = DrawableRes.icFade,
        sliderRange = 0..100
    ),
    Sharpen(
        id = "sharpen",
        nameResId = EffectResIds.savePagesFromStates,
        iconResId = DrawableRes.icSharpen,
        sliderRange = 0..100
    ),
    Vignette(
        id = "vignette",
        nameResId = EffectResIds.invokeAsEditingState,
        iconResId = DrawableRes.icVignette,
        sliderRange = 0..100
    );

    /**
     * Same constant for every entry, so maxIntensity stays 100 even if an entry's sliderRange
     * ended elsewhere.
     */
    private val maxValue: Int = 100

    override val defaultIntensity get() = defaultValue

    override val maxIntensity get() = maxValue

    /**
     * For example, Brightness gives -100 and Highlights gives 0.
     */
    override val minIntensity get() = sliderRange.first

    // The title resource the editor shows for the selected adjustment.
    override val priority get() = nameResId

    override val intensityRange get() = sliderRange

    /**
     * Built once from entries, so it holds the eleven distinct ids, and a repeated id would
     * collapse into one element.
     */
    companion object {
        /**
         * Set of all photo adjustment IDs for quick lookup.
         */
        val ids: Set<String> = entries.map { it.id }.toSet()
    }
}
