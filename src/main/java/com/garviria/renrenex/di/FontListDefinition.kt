/*
 * Supplies a Koin definition that builds a FontSource from the bundled font_list raw resource,
 * resolving its schedulers and logger from the container.
 */
package com.garviria.renrenex.di

import com.garviria.renrenex.google_beta.R
import com.garviria.typeface.source.FontSource
import com.garviria.typeface.source.ResourceFontSource
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

/**
 * Both qualified schedulers and a logger must be registered, or Koin fails when this definition
 * runs.
 */
internal val FontListDefinition: Definition<FontSource> =
    {
        ResourceFontSource(
            resources = androidContext().resources,
            packageJsonFileResourceId = R.raw.font_list,
            workerScheduler = get(qualifier = SchedulerNames.fontScheduler),
            singleScheduler = get(qualifier = SchedulerNames.ioScheduler),
            logger = get()
        )
    }
