/*
 * Supplies a Koin definition pairing text and background color options, both read from the app's
 * resources.
 */
package com.garviria.renrenex.di

import app.colorpicker.ColorOptionSources
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition
import textpicker.options.BackgroundOptionSource
import textpicker.options.TextOptionSource

/**
 * Builds its own TextOptionSource instead of resolving one from Koin.
 */
internal val TextStylesDefinition: Definition<ColorOptionSources> = {
    ColorOptionSources(
        textColorOptionSource = TextOptionSource(androidContext().resources),
        backgroundColorOptionSource =  BackgroundOptionSource(androidContext().resources)
    )
}
