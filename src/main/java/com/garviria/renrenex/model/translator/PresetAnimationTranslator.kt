package com.garviria.renrenex.model.translator

import app.animation.PageAnimationModel

/**
 * A fun interface, so a translator can be supplied as a lambda.
 */
fun interface PresetAnimationTranslator {
    /**
     * Translates a preset animation type from the legacy format to the new format.
     *
     * @param legacyPresetAnimationType The string representing the legacy preset animation type.
     * @return A corresponding [PageAnimationModel]
     */
    fun translate(legacyPresetAnimationType: String): PageAnimationModel?
}
