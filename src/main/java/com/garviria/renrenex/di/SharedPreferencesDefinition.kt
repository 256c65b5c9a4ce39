package com.garviria.renrenex.di

import android.content.SharedPreferences
import com.garviria.util.config.AdderMenuPrefs
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition

/**
 * SharedPreferences is a singleton and AdderMenuPrefs a factory; ConfigStoreFactory resolves the
 * unqualified SharedPreferences, so dropping the first registration breaks AdderMenuPrefs.
 */
val SharedPreferencesDefinition: xo.a_2.() -> Unit = {
    val scopeRegistry = bp.c_2.e
    val preferencesDefinition = BeanDefinition(
        scopeRegistry.a(),
        SharedPreferences::class,
        null,
        SharedPreferencesFactory,
        Kind.Singleton,
        emptyList()
    )
    val preferencesFactory = vo.e_2(preferencesDefinition)
    f(preferencesFactory)
    if (e()) {
        // Runs only when e() holds; the AdderMenuPrefs factory has no such branch.
        h(preferencesFactory)
    }
    KoinDefinition(this, preferencesFactory)
    val storeDefinition = BeanDefinition(
        scopeRegistry.a(),
        AdderMenuPrefs::class,
        null,
        ConfigStoreFactory(),
        Kind.Factory,
        emptyList()
    )
    val storeFactory = vo.a_2(storeDefinition)
    f(storeFactory)
    yo.a_2.a(KoinDefinition(this, storeFactory), null)
}
