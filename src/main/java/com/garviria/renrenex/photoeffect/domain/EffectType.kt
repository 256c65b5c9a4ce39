/*
 * Enumerates six effect kinds, each a plain constant without data.
 */
package com.garviria.renrenex.photoeffect.domain

enum class EffectType {
    Effect,
    LUTFilter,
    OverlayFilter,
    Slider,
    CropPicker,
    AlroVia
}
