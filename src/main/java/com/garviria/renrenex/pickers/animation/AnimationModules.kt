/*
 * Registers LegacyAnimationTranslator in a Koin module as one shared instance that can be resolved
 * as PresetAnimationTranslator.
 */
package com.garviria.renrenex.pickers.animation

import com.garviria.renrenex.model.translator.PresetAnimationTranslator
import com.garviria.renrenex.pickers.animation.builtin.factory.LegacyAnimationTranslator
import org.koin.dsl.bind
import org.koin.dsl.module

val animationPickerModule = module {
    single { LegacyAnimationTranslator() } bind PresetAnimationTranslator::class
}
