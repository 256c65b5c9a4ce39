/*
 * Supplies a fixed list of 12 overlay effects: one grain, four light leaks, three bokeh and four
 * lens flares, in that order. The companion builds the list once, and every OverlayPresets
 * instance returns it through overlays. The grain entry uses FilterType.Grain with its own
 * intensity settings. All the others use FilterType.Screen and keep FilterEffect's default
 * intensity. No entry sets a category, unlike the filter presets.
 */
package app.effect.preset

import com.garviria.renrenex.photoeffect.DrawableRes
import com.garviria.renrenex.photoeffect.EffectResIds
import com.garviria.renrenex.photoeffect.effect.FilterEffect
import com.garviria.renrenex.photoeffect.effect.FilterType

/**
 * Stateless; all instances share the companion's single list.
 */
class OverlayPresets : OverlayPresetSource {

    /**
     * Companion is named explicitly because a bare overlays here means this property itself, and
     * the getter would recurse without end.
     */
    override val overlays: List<FilterEffect>
        get() = Companion.overlays

    /**
     * Built once on class initialization and shared by every instance.
     */
    companion object {
        /**
         * Only grain1 overrides intensity: the range 0..10 is inclusive, giving 11 steps, and the
         * default of 10 sits at the top of that range, so it starts at the maximum. Ids follow the
         * same filter_<id> and name_<id> resource pattern as the filter presets, and listOf keeps
         * the written order.
         */
        private val overlays = listOf(
            FilterEffect(
                id = "grain1",
                intensityRange = 0..10,
                defaultIntensity = 10,
                thumbnailResource = DrawableRes.filter_grain1,
                effectNameResId = EffectResIds.name_grain1,
                filterType = FilterType.Grain
            ),
            FilterEffect(
                id = "lightleak1",
                thumbnailResource = DrawableRes.filter_lightleak1,
                effectNameResId = EffectResIds.name_lightleak1,
                filterType = FilterType.Screen
            ),
            FilterEffect(
                id = "lightleak2",
                thumbnailResource = DrawableRes.filter_lightleak2,
                effectNameResId = EffectResIds.name_lightleak2,
                filterType = FilterType.Screen
            ),
            FilterEffect(
                id = "lightleak3",
                thumbnailResource = DrawableRes.filter_lightleak3,
                effectNameResId = EffectResIds.name_lightleak3,
                filterType = FilterType.Screen
            ),
            FilterEffect(
                id = "lightleak4",
                thumbnailResource = DrawableRes.filter_lightleak4,
                effectNameResId = EffectResIds.name_lightleak4,
                filterType = FilterType.Screen
            ),

            // Bokeh (Screen 混合)
            FilterEffect(
                id = "bokeh1",
                thumbnailResource = DrawableRes.filter_bokeh1,
                effectNameResId = EffectResIds.name_bokeh1,
                filterType = FilterType.Screen
            ),
            FilterEffect(
                id = "bokeh2",
                thumbnailResource = DrawableRes.filter_bokeh2,
                effectNameResId = EffectResIds.name_bokeh2,
                filterType = FilterType.Screen
            ),
            FilterEffect(
                id = "bokeh3",
                thumbnailResource = DrawableRes.filter_bokeh3,
                effectNameResId = EffectResIds.name_bokeh3,
                filterType = FilterType.Screen
            ),

            FilterEffect(
                id = "lensflare1",
                thumbnailResource = DrawableRes.filter_lensflare1,
                effectNameResId = EffectResIds.name_lensflare1,
                filterType = FilterType.Screen
            ),
            FilterEffect(
                id = "lensflare2",
                thumbnailResource = DrawableRes.filter_lensflare2,
                effectNameResId = EffectResIds.name_lensflare2,
                filterType = FilterType.Screen
            ),
            FilterEffect(
                id = "lensflare3",
                thumbnailResource = DrawableRes.filter_lensflare3,
                effectNameResId = EffectResIds.name_lensflare3,
                filterType = FilterType.Screen
            ),
            FilterEffect(
                id = "lensflare4",
                thumbnailResource = DrawableRes.filter_lensflare4,
                effectNameResId = EffectResIds.name_lensflare4,
                filterType = FilterType.Screen
            ),
        )
    }
}
