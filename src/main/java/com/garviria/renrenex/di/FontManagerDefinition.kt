package com.garviria.renrenex.di

import com.garviria.typeface.source.FontManager
import org.koin.core.definition.Definition

/**
 * The three sources resolve through separate SchedulerNames qualifiers, so each needs its own
 * registration.
 */
internal val FontManagerDefinition: Definition<FontManager> = {
    FontManager(
        builtInSource = get(qualifier = SchedulerNames.builtinFontSource),
        remoteSource = get(qualifier = SchedulerNames.picServerFontSource),
        downloadedFontSource = get(qualifier = SchedulerNames.downloadedFontSource),
        fontTagSource = get(),
        workScheduler = get(qualifier = SchedulerNames.fontScheduler)
    )
}
