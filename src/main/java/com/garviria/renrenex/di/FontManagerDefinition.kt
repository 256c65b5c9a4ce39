package com.garviria.renrenex.di

import com.garviria.typeface.source.FontSource2
import org.koin.core.definition.Definition

/**
 * The three sources resolve through separate SchedulerNames qualifiers, so each needs its own
 * registration.
 */
internal val FontManagerDefinition: Definition<FontSource2> = {
    FontSource2(
        builtInSource = get(qualifier = SchedulerNames.builtinFontSource),
        remoteSource = get(qualifier = SchedulerNames.picServerFontSource),
        downloadedFontSource = get(qualifier = SchedulerNames.downloadedFontSource),
        fontTagSource = get(),
        workScheduler = get(qualifier = SchedulerNames.fontScheduler)
    )
}
