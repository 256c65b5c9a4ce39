package com.garviria.renrenex.di

import org.koin.core.qualifier.named

/**
 * Each string is a DI name; lookups depend on its exact spelling, so keep every string unchanged.
 */
object SchedulerNames {
    // Naming each scheduler for DI
    val dbScheduler = named("dbScheduler")
    val ioScheduler = named("ioScheduler")
    val uiScheduler = named("uiScheduler")
    val computationScheduler = named("computationScheduler")
    val fontScheduler = named("fontScheduler")
    val fontWriteScheduler = named("fontWriteScheduler")

    // Naming each FontSource and the background bundle service for DI
    val builtinFontSource = named("BuiltlinFontSource")
    val downloadedFontSource = named("DownloadedFontSource")
    val picServerFontSource = named("PicServerFontSource")
    val backgroundBundleService = named("BackgroundBundleService")
}
