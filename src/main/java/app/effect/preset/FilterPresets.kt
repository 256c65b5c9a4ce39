/*
 * Supplies a fixed catalogue of 47 filter effects built from resource ids, in seven categories:
 * portrait (11), black and white (2), retro (13), boho (3), food (2), polaroid (10) and moody (6).
 * The companion object builds the list once. It reads the category ids first and then the entries
 * that refer to them, and every FilterPresets instance returns that same list through presets.
 * Entries set only id, thumbnail, name and category, so intensity and filter type fall back to
 * FilterEffect's defaults.
 */
package app.effect.preset

import com.garviria.renrenex.photoeffect.DrawableRes
import com.garviria.renrenex.photoeffect.EffectResIds
import com.garviria.renrenex.photoeffect.effect.FilterEffect

/**
 * Holds no state of its own, so creating many instances costs nothing extra; all of them read the
 * one companion list.
 */
class FilterPresets : FilterPresetSource {

    /**
     * Qualifying with Companion is required: inside the class a bare presets resolves to this
     * member property, so the getter would call itself until the stack overflows. Each call
     * returns the same read-only list object rather than building a new one.
     */
    override val presets: List<FilterEffect>
        get() = Companion.presets

    /**
     * Companion properties are initialized once, in declaration order, when the class is first
     * initialized, before any instance can read them.
     */
    companion object {
        // Category IDs
        private val portraitCategory = EffectResIds.category_portrait
        /**
         * Read once here; bw1 and bw2 are the only two entries that use it.
         */
        private val bwCategory = EffectResIds.category_bw
        /**
         * Shared by 13 entries, retro1 to retro13, the largest category in the list.
         */
        private val retroCategory = EffectResIds.category_retro
        /**
         * Used by boho1 to boho3.
         */
        private val bohoCategory = EffectResIds.category_boho
        /**
         * Used by food1 and food2 only.
         */
        private val foodCategory = EffectResIds.category_food
        /**
         * Used by polaroid1 to polaroid10.
         */
        private val polaroidCategory = EffectResIds.category_polaroid
        /**
         * Used by moody1 to moody6, the last group in the list.
         */
        private val moodyCategory = EffectResIds.category_moody

        /**
         * Declared after the category vals because its entries read them during initialization,
         * and properties are initialized top to bottom. listOf keeps insertion order, so callers
         * receive the groups in the order written here, portrait first and moody last. Each id is
         * a plain string whose resources follow the pattern filter_<id> and name_<id>. Nothing
         * here checks that ids are unique, so a new entry needs an unused id plus matching
         * DrawableRes and EffectResIds members.
         */
        private val presets = listOf(
            // Portrait
            FilterEffect("portrait1", thumbnailResource = DrawableRes.filter_portrait1, effectNameResId = EffectResIds.name_portrait1, categoryId = portraitCategory),
            FilterEffect("portrait2", thumbnailResource = DrawableRes.filter_portrait2, effectNameResId = EffectResIds.name_portrait2, categoryId = portraitCategory),
            FilterEffect("portrait3", thumbnailResource = DrawableRes.filter_portrait3, effectNameResId = EffectResIds.name_portrait3, categoryId = portraitCategory),
            FilterEffect("portrait4", thumbnailResource = DrawableRes.filter_portrait4, effectNameResId = EffectResIds.name_portrait4, categoryId = portraitCategory),
            FilterEffect("portrait5", thumbnailResource = DrawableRes.filter_portrait5, effectNameResId = EffectResIds.name_portrait5, categoryId = portraitCategory),
            FilterEffect("portrait6", thumbnailResource = DrawableRes.filter_portrait6, effectNameResId = EffectResIds.name_portrait6, categoryId = portraitCategory),
            FilterEffect("portrait7", thumbnailResource = DrawableRes.filter_portrait7, effectNameResId = EffectResIds.name_portrait7, categoryId = portraitCategory),
            FilterEffect("portrait8", thumbnailResource = DrawableRes.filter_portrait8, effectNameResId = EffectResIds.name_portrait8, categoryId = portraitCategory),
            FilterEffect("portrait9", thumbnailResource = DrawableRes.filter_portrait9, effectNameResId = EffectResIds.name_portrait9, categoryId = portraitCategory),
            FilterEffect("portrait10", thumbnailResource = DrawableRes.filter_portrait10, effectNameResId = EffectResIds.name_portrait10, categoryId = portraitCategory),
            FilterEffect("portrait11", thumbnailResource = DrawableRes.filter_portrait11, effectNameResId = EffectResIds.name_portrait11, categoryId = portraitCategory),

            // Black & White
            FilterEffect("bw1", thumbnailResource = DrawableRes.filter_bw1, effectNameResId = EffectResIds.name_bw1, categoryId = bwCategory),
            FilterEffect("bw2", thumbnailResource = DrawableRes.filter_bw2, effectNameResId = EffectResIds.name_bw2, categoryId = bwCategory),

            // Retro
            FilterEffect("retro1", thumbnailResource = DrawableRes.filter_retro1, effectNameResId = EffectResIds.name_retro1, categoryId = retroCategory),
            FilterEffect("retro2", thumbnailResource = DrawableRes.filter_retro2, effectNameResId = EffectResIds.name_retro2, categoryId = retroCategory),
            FilterEffect("retro3", thumbnailResource = DrawableRes.filter_retro3, effectNameResId = EffectResIds.name_retro3, categoryId = retroCategory),
            FilterEffect("retro4", thumbnailResource = DrawableRes.filter_retro4, effectNameResId = EffectResIds.name_retro4, categoryId = retroCategory),
            FilterEffect("retro5", thumbnailResource = DrawableRes.filter_retro5, effectNameResId = EffectResIds.name_retro5, categoryId = retroCategory),
            FilterEffect("retro6", thumbnailResource = DrawableRes.filter_retro6, effectNameResId = EffectResIds.name_retro6, categoryId = retroCategory),
            FilterEffect("retro7", thumbnailResource = DrawableRes.filter_retro7, effectNameResId = EffectResIds.name_retro7, categoryId = retroCategory),
            FilterEffect("retro8", thumbnailResource = DrawableRes.filter_retro8, effectNameResId = EffectResIds.name_retro8, categoryId = retroCategory),
            FilterEffect("retro9", thumbnailResource = DrawableRes.filter_retro9, effectNameResId = EffectResIds.name_retro9, categoryId = retroCategory),
            FilterEffect("retro10", thumbnailResource = DrawableRes.filter_retro10, effectNameResId = EffectResIds.name_retro10, categoryId = retroCategory),
            FilterEffect("retro11", thumbnailResource = DrawableRes.filter_retro11, effectNameResId = EffectResIds.name_retro11, categoryId = retroCategory),
            FilterEffect("retro12", thumbnailResource = DrawableRes.filter_retro12, effectNameResId = EffectResIds.name_retro12, categoryId = retroCategory),
            FilterEffect("retro13", thumbnailResource = DrawableRes.filter_retro13, effectNameResId = EffectResIds.name_retro13, categoryId = retroCategory),

            // Boho
            FilterEffect("boho1", thumbnailResource = DrawableRes.filter_boho1, effectNameResId = EffectResIds.name_boho1, categoryId = bohoCategory),
            FilterEffect("boho2", thumbnailResource = DrawableRes.filter_boho2, effectNameResId = EffectResIds.name_boho2, categoryId = bohoCategory),
            FilterEffect("boho3", thumbnailResource = DrawableRes.filter_boho3, effectNameResId = EffectResIds.name_boho3, categoryId = bohoCategory),

            // Food
            FilterEffect("food1", thumbnailResource = DrawableRes.filter_food1, effectNameResId = EffectResIds.name_food1, categoryId = foodCategory),
            FilterEffect("food2", thumbnailResource = DrawableRes.filter_food2, effectNameResId = EffectResIds.name_food2, categoryId = foodCategory),

            // Polaroid
            FilterEffect("polaroid1", thumbnailResource = DrawableRes.filter_polaroid1, effectNameResId = EffectResIds.name_polaroid1, categoryId = polaroidCategory),
            FilterEffect("polaroid2", thumbnailResource = DrawableRes.filter_polaroid2, effectNameResId = EffectResIds.name_polaroid2, categoryId = polaroidCategory),
            FilterEffect("polaroid3", thumbnailResource = DrawableRes.filter_polaroid3, effectNameResId = EffectResIds.name_polaroid3, categoryId = polaroidCategory),
            FilterEffect("polaroid4", thumbnailResource = DrawableRes.filter_polaroid4, effectNameResId = EffectResIds.name_polaroid4, categoryId = polaroidCategory),
            FilterEffect("polaroid5", thumbnailResource = DrawableRes.filter_polaroid5, effectNameResId = EffectResIds.name_polaroid5, categoryId = polaroidCategory),
            FilterEffect("polaroid6", thumbnailResource = DrawableRes.filter_polaroid6, effectNameResId = EffectResIds.name_polaroid6, categoryId = polaroidCategory),
            FilterEffect("polaroid7", thumbnailResource = DrawableRes.filter_polaroid7, effectNameResId = EffectResIds.name_polaroid7, categoryId = polaroidCategory),
            FilterEffect("polaroid8", thumbnailResource = DrawableRes.filter_polaroid8, effectNameResId = EffectResIds.name_polaroid8, categoryId = polaroidCategory),
            FilterEffect("polaroid9", thumbnailResource = DrawableRes.filter_polaroid9, effectNameResId = EffectResIds.name_polaroid9, categoryId = polaroidCategory),
            FilterEffect("polaroid10", thumbnailResource = DrawableRes.filter_polaroid10, effectNameResId = EffectResIds.name_polaroid10, categoryId = polaroidCategory),

            // Moody
            FilterEffect("moody1", thumbnailResource = DrawableRes.filter_moody1, effectNameResId = EffectResIds.name_moody1, categoryId = moodyCategory),
            FilterEffect("moody2", thumbnailResource = DrawableRes.filter_moody2, effectNameResId = EffectResIds.name_moody2, categoryId = moodyCategory),
            FilterEffect("moody3", thumbnailResource = DrawableRes.filter_moody3, effectNameResId = EffectResIds.name_moody3, categoryId = moodyCategory),
            FilterEffect("moody4", thumbnailResource = DrawableRes.filter_moody4, effectNameResId = EffectResIds.name_moody4, categoryId = moodyCategory),
            FilterEffect("moody5", thumbnailResource = DrawableRes.filter_moody5, effectNameResId = EffectResIds.name_moody5, categoryId = moodyCategory),
            FilterEffect("moody6", thumbnailResource = DrawableRes.filter_moody6, effectNameResId = EffectResIds.name_moody6, categoryId = moodyCategory),

            )
    }
}
