package com.garviria.renrenex.di

import com.garviria.util.rxutil.Opt
import io.reactivex.Scheduler
import network.ApiClients
import okhttp3.Interceptor
import org.koin.core.module.Module

/**
 * What the OkHttp clients and Retrofit instances of ApiModuleDefinition take besides their own
 * definitions: the scheduler the Retrofit calls run on (the Rx io pool) and the network
 * interceptor of a debugging tool, which this build has none of.
 */
val NetworkClientDefinitions: Module.() -> Unit = {
    single<Scheduler>(ApiClients.retrofitScheduler, definition = IoSchedulerDefinition)
    single<Opt<Interceptor>>(ApiClients.debugNetworkInterceptor) { Opt.empty() }
}
