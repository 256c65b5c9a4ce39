package app.effect.preset

import com.garviria.renrenex.photoeffect.effect.FilterEffect

/**
 * Source of filter presets.
 */
interface FilterPresetSource {
    /**
     * The list of filter effects provided by this source.
     */
    val presets: List<FilterEffect>
}
