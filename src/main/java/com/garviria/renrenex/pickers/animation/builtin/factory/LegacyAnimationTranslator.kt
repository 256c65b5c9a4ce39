/*
 * Maps a legacy preset type string to a page animation using the first PresetAnimation whose
 * legacyType matches. No match, or a match on None, yields null.
 */
package com.garviria.renrenex.pickers.animation.builtin.factory

import app.animation.PageAnimationModel
import animation.preset.PresetAnimation
import animation.preset.toPageAnimation
import com.garviria.renrenex.model.translator.PresetAnimationTranslator

class LegacyAnimationTranslator : PresetAnimationTranslator {
    override fun translate(legacyPresetAnimationType: String): PageAnimationModel? =
        PresetAnimation.values()
            .asSequence()
            .find { it.legacyType() == legacyPresetAnimationType }
            ?.takeUnless { it == PresetAnimation.None }
            ?.toPageAnimation()
}
