package com.garviria.renrenex.di

import com.garviria.typeface.source.FontRepository
import org.koin.core.definition.Definition

/**
 * Sources resolve through the same SchedulerNames qualifiers as FontSource2; registrations must
 * match these keys.
 */
internal val FontRepositoryDefinition: Definition<FontRepository> = {
    FontRepository(
        builtInFontSource = get(qualifier = SchedulerNames.builtinFontSource),
        picServerFontSource = get(qualifier = SchedulerNames.picServerFontSource),
        downloadedFontSource = get(qualifier = SchedulerNames.downloadedFontSource),
        fontPurchaseManager = get(),
        bgScheduler = get(qualifier = SchedulerNames.fontScheduler)
    )
}
