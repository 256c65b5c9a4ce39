/*
 * A Koin module that provides AnalyticsEvents as one shared instance built from its constructor.
 */
package com.garviria.renrenex.analytics

import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val analyticsModule = module {
    singleOf(::AnalyticsEvents)
}
