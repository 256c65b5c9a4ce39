package com.garviria.renrenex.di

import debug.logging.DebugEventLogger
import logging.EventLogger
import org.koin.core.module.Module

/**
 * The shared EventLogger that AnalyticsEvents and the other loggers' users resolve. AppServicesModule,
 * which builds the SDK-backed logger, is not loaded yet, so this is the debug logger: it only writes
 * to Logcat and sends nothing.
 */
val EventLoggerDefinition: Module.() -> Unit = {
    single<EventLogger> { DebugEventLogger() }
}
