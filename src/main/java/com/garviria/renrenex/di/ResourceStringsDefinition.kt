/*
 * Supplies a Koin definition building a TextOptionSource from the app's resources.
 */
package com.garviria.renrenex.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition
import textpicker.options.TextOptionSource

internal val ResourceStringsDefinition: Definition<TextOptionSource> = {
    TextOptionSource(androidContext().resources)
}
