/*
 * Supplies a Koin Scheduler definition returning RxJava's shared IO scheduler.
 */
package com.garviria.renrenex.di

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import org.koin.core.definition.Definition

internal val IoSchedulerDefinition: Definition<Scheduler> = {
    Schedulers.io()
}
