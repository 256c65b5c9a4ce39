/*
 * Koin module of app-wide services. single and singleOf make one instance per Koin container,
 * while factoryOf makes a new instance each time it is injected. Several singletons are also bound
 * to an interface (FileStore, NetworkState, AdService), so a lookup by that interface returns the
 * same object.
 */
package com.garviria.renrenex.di

import ads.AdService
import amplitude.AmplitudeClient
import bundle.BundleLoader
import catalog.ProductCatalog
import com.garviria.renrenex.InterstitialAdController
import com.garviria.renrenex.util.log.ToggleableLogger
import com.garviria.util.file.FileManager
import com.garviria.util.file.FileStore
import com.garviria.widget.util.WatermarkMaker
import connectivity.ConnectivityMonitor
import connectivity.NetworkState
import debug.logging.DebugEventLogger
import logging.EventLogger
import feed.FeedService
import app.lifecycle.AppDelegate
import app.logging.ContextHolder
import editorstate.EditorStateStore
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

object AppServicesModule {
    val definitions = module {
        // Resolving FileStore returns this FileManager singleton.
        singleOf(::FileManager) bind FileStore::class

        singleOf(::ConnectivityMonitor) bind NetworkState::class

        // The second constructor argument is looked up by type with get(), so that type must be
        // registered in a loaded module.
        single { ToggleableLogger(true, get()) }

        single<EventLogger> { DebugEventLogger() }

        singleOf(::AppDelegate)

        // Cleared by the start-up sequence, so it must be the one shared instance.
        single { EditorStateStore() }

        single { FeedService() }

        single { AmplitudeClient() }

        singleOf(::BundleLoader)

        singleOf(::InterstitialAdController) bind AdService::class

        // Each injection gets its own ContextHolder, and nothing is shared between consumers.
        factoryOf(::ContextHolder)

        factoryOf(::ProductCatalog)

        factoryOf(::WatermarkMaker)
    }
}
