/*
 * Supplies a Koin Scheduler definition that builds a new RxJava SingleScheduler.
 */
package com.garviria.renrenex.di

import io.reactivex.Scheduler
import io.reactivex.internal.schedulers.SingleScheduler
import org.koin.core.definition.Definition

internal val SingleSchedulerDefinition: Definition<Scheduler> = {
    SingleScheduler()
}
