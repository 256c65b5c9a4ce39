package com.garviria.renrenex.di

import com.garviria.typeface.source.FontSource2
import org.koin.core.definition.Definition

/**
 * The three sources resolve through separate WhiteLabelScope qualifiers, so each needs its own
 * registration.
 */
internal val FontManagerDefinition: Definition<FontSource2> = {
    FontSource2(
        builtInFontSource = get(qualifier = WhiteLabelScope.BUILTIN_FONT_SOURCE),
        picServerFontSource = get(qualifier = WhiteLabelScope.PICSERVER_FONT_SOURCE),
        downloadedFontSource = get(qualifier = WhiteLabelScope.DOWNLOADED_FONT_SOURCE),
        categoryProvider = get(),
        bgScheduler = get(qualifier = WhiteLabelScope.FONT)
    )
}
