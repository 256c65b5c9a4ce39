package app.effect.preset

import com.garviria.renrenex.photoeffect.effect.FilterEffect

/**
 * Source of overlay presets.
 */
interface OverlayPresetSource {
    /**
     * Same element type as filter presets; OverlayPresets fills it with Grain and Screen entries.
     */
    val overlays: List<FilterEffect>
}
