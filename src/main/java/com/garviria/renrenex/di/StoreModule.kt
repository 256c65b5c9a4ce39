package com.garviria.renrenex.di

import app.tools.BundleRepository
import com.garviria.renrenex.store.BorderColorRepository
import com.garviria.renrenex.store.EltaNixImpl
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val StoreModule = module {
    // single: every injection receives the same BorderColorRepository instance.
    single { BorderColorRepository(androidContext().resources) }
    // The background picker's bundles: the store's background bundles with the user's VIP state.
    single<BundleRepository> { EltaNixImpl(get(), get()) }
}
