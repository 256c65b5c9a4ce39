package com.garviria.renrenex.di

import com.garviria.typeface.source.FontRepository
import org.koin.core.definition.Definition

/**
 * Sources resolve through the same SchedulerNames qualifiers as FontManager; registrations must
 * match these keys.
 */
internal val FontRepositoryDefinition: Definition<FontRepository> = {
    FontRepository(
        builtInSource = get(qualifier = SchedulerNames.builtinFontSource),
        remoteSource = get(qualifier = SchedulerNames.picServerFontSource),
        downloadedFontSource = get(qualifier = SchedulerNames.downloadedFontSource),
        fontService = get(),
        workScheduler = get(qualifier = SchedulerNames.fontScheduler)
    )
}
