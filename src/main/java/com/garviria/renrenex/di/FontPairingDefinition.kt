package com.garviria.renrenex.di

import com.garviria.renrenex.google_beta.R
import com.garviria.typeface.source.BundleProvider
import com.garviria.typeface.source.IFontPairingImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

/**
 * Pairings come from R.raw.font_pairing; background work runs on the SchedulerNames.fontScheduler
 * scheduler.
 */
internal val FontPairingDefinition: Definition<BundleProvider> = {
    IFontPairingImpl(
        fontRepository = get(),
        resources = androidContext().resources,
        packageJsonFileResourceId = R.raw.font_pairing,
        workerScheduler = get(qualifier = SchedulerNames.fontScheduler)
    )
}
