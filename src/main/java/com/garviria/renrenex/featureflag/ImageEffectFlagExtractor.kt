/*
 * Records the image-effect feature version for a collage by gathering the effects of its
 * background and of every image scrap into one set and classifying each effect. Names listed in
 * the private EffectVersion enum map to version 2 or 1, effects whose type is in a fixed set map
 * to 3, and anything else is only logged. Because putVersion keeps the maximum, the stored value
 * is the highest version any effect needs.
 */
package com.garviria.renrenex.featureflag

import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.util.AppEnvironment.ReleaseFeature
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logWarning

/**
 * Extract image effects from a collage.
 */
class ImageEffectFlagExtractor : FeatureFlagExtractor() {

    override val featureFlag: ReleaseFeature = ReleaseFeature.Struct_FendaVio

    override fun extract(collage: Collage, map: MutableMap<String, Int>) {
        // A set drops effects that compare equal, so the same effect on several scraps is
        // classified once; repeats would not change the result anyway since putVersion keeps the
        // maximum.
        val effects = mutableSetOf<ImageEffect>()

        collage.background.effects?.let {
            effects.addAll(it)
        }

        val imageScraps = collage.scraps.filterIsInstance<ImageScrapModel>()

        // Scraps with null effects contribute nothing; if no effects are found at all, the map
        // gets no entry for this feature.
        val scrapEffects = imageScraps.flatMap { it.effects ?: emptyList() }

        effects.addAll(scrapEffects)

        val effectTypes = setOf("lut", "grain", "screen", "linear_dodge")

        // Branch order matters: a name in V2 wins before V1 is checked, and the type check is used
        // only when the name matches neither list, e.g. an effect named outside both lists whose
        // type is "grain" yields 3.
        effects.forEach { effect ->
            when {
                EffectVersion.V2.supportedEffectNames.contains(effect.name) -> {
                    putVersion(map, EffectVersion.V2.featureFlagVersion)
                }
                EffectVersion.V1.supportedEffectNames.contains(effect.name) -> {
                    putVersion(map, EffectVersion.V1.featureFlagVersion)
                }
                effect.effect?.type in effectTypes -> {
                    putVersion(map, 3)
                }
                else -> {
                    // Unsupported effects add no entry, so a collage with only such effects leaves
                    // the map unchanged.
                    logWarning(TAG, msg = "Unsupported effect: ${effect.name}")
                }
            }
        }
    }

    companion object {
        private val TAG = checkTag("ImageEffectExtractor")
    }
}

/**
 * This class is used to determine the version of the effects in a collage.
 */
private enum class EffectVersion(val featureFlagVersion: Int, val supportedEffectNames: Set<String>) {
    V2(
        featureFlagVersion = 2,
        supportedEffectNames = setOf(
            "portrait4",
            "portrait5",
            "portrait6",
            "portrait7",
            "portrait8",
            "portrait9",
            "portrait10",
            "portrait11",
            "retro4",
            "retro5",
            "retro6",
            "retro7",
            "retro8",
            "retro9",
            "retro10",
            "retro11",
            "retro12",
            "retro13",
            "polaroid1",
            "polaroid2",
            "polaroid3",
            "polaroid4",
            "polaroid5",
            "polaroid6",
            "polaroid7",
            "polaroid8",
            "polaroid9",
            "polaroid10",
            "moody1",
            "moody2",
            "moody3",
            "moody4",
            "moody5",
            "moody6",
            "lightleak1",
            "lightleak2",
            "lightleak3",
            "lightleak4",
            "bokeh1",
            "bokeh2",
            "bokeh3",
            "lensflare1",
            "lensflare2",
            "lensflare3",
            "lensflare4",
            "grain1",
        )
    ),
    V1(
        featureFlagVersion = 1,
        supportedEffectNames = setOf(
            "portrait1",
            "portrait2",
            "portrait3",
            "boho1",
            "boho2",
            "boho3",
            "retro1",
            "retro2",
            "retro3",
            "food1",
            "food2",
            "bw1",
            "bw2",
            "brightness",
            "contrast",
            "warmth",
            "saturation",
            "vibrance",
            "highlights",
            "shadows",
            "tint",
            "fade",
            "sharpen",
            "vignette",
        )
    )
    ;
}
