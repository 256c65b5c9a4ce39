package com.garviria.renrenex.di

import com.garviria.renrenex.store.BorderColorRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val StoreModule = module {
    // single: every injection receives the same BorderColorRepository instance.
    single { BorderColorRepository(androidContext().resources) }
}
