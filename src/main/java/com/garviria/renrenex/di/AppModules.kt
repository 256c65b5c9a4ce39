package com.garviria.renrenex.di

import com.garviria.renrenex.analytics.analyticsModule
import com.garviria.renrenex.api.di.apiModule
import com.garviria.renrenex.image.imageModule
import com.garviria.renrenex.purchase.purchaseModule
import com.garviria.renrenex.startfeed.startFeedModule
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Every Koin module that KoinStarter loads at start-up. The bare definitions that something
 * resolves are gathered into one module here.
 */
object AppModules {

    fun modules(): List<Module> = listOf(
        module {
            SharedPreferencesDefinition()
            SvgGridListDefinition()
            NetworkClientDefinitions()
        },
        analyticsModule,
        BetaConfigModule.definitions,
        startFeedModule(),
        TrimVideoViewModelModule.definitions,
        imageModule(),
        ModelSettingsModule,
        AppServicesModule.definitions,
        apiModule,
        purchaseModule(),
    )
}
