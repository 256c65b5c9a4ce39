package com.garviria.renrenex.di

/**
 * Each string is a DI name; lookups depend on its exact spelling, so keep every string unchanged.
 */
object SchedulerNames {
    // Naming each scheduler for DI
    val dbScheduler = ap.b_2.b("dbScheduler")
    val ioScheduler = ap.b_2.b("ioScheduler")
    val uiScheduler = ap.b_2.b("uiScheduler")
    val computationScheduler = ap.b_2.b("computationScheduler")
    val fontScheduler = ap.b_2.b("fontScheduler")
    val fontWriteScheduler = ap.b_2.b("fontWriteScheduler")

    // Naming each FontSource and the background bundle service for DI
    val builtinFontSource = ap.b_2.b("BuiltlinFontSource")
    val downloadedFontSource = ap.b_2.b("DownloadedFontSource")
    val picServerFontSource = ap.b_2.b("PicServerFontSource")
    val backgroundBundleService = ap.b_2.b("BackgroundBundleService")
}
