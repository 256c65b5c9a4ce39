package com.garviria.renrenex.di

import com.garviria.renrenex.google_beta.R
import com.garviria.typeface.source.FontSource
import com.garviria.typeface.source.ResourceFontSource
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

/**
 * Reads R.raw.font_list; FONT and SCHEDULER_IO must both be registered, or Koin fails resolving
 * this.
 */
internal val FontListDefinition: Definition<FontSource> =
    {
        ResourceFontSource(
            res = androidContext().resources,
            rawResId = R.raw.font_list,
            fontScheduler = get(qualifier = SchedulerNames.fontScheduler),
            ioScheduler = get(qualifier = SchedulerNames.ioScheduler),
            eventLogger = get()
        )
    }
